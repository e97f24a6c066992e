package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the Wi-Fi SDK's backend, https://api.service.example/sdk-server/...: it
 * registers devices (init), issues tokens (appAuth) and asks for one on every other call, hands
 * out hotspot accounts from the pool it keeps (requestAccount) and takes them back
 * (releaseAccount, stopAccount), records sessions (startAccount, getSession, renewAccount), and
 * holds a push task (offline or renew) for a session's next heartbeat; logoutFinish reports an
 * offline task done.
 */
public final class SdkBackend implements HttpHandler {
	/** The calls in the order they came, by name (init, appAuth, requestAccount, ...). */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** Push tasks by id: "pushed", "sent", then the result logoutFinish reported. */
	public final Map<String, String> tasks = Collections.synchronizedMap(new HashMap<String, String>());

	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final List<Account> pool = new ArrayList<Account>();
	private final List<Session> sessions = new ArrayList<Session>();
	private final Map<String, Session> taskSessions = new HashMap<String, Session>();
	private int serial;

	static final class Account {
		final String ssid, username, password;
		final int authMethod, seconds;
		final String[] provinces;
		boolean handedOut;

		Account(String ssid, String username, String password, int authMethod, int seconds, String[] provinces) {
			this.ssid = ssid;
			this.username = username;
			this.password = password;
			this.authMethod = authMethod;
			this.seconds = seconds;
			this.provinces = provinces;
		}
	}

	public static final class Session {
		public final String id;
		public final String openudid;
		final Account account;
		/** handed out, started, stopped (with its stopType), released, logged out */
		public String state = "handed out";
		public String logoutUrl;
		public String snuid;
		public int duration;
		long startedAt;
		JsonObject task;

		Session(String id, String openudid, Account account) {
			this.id = id;
			this.openudid = openudid;
			this.account = account;
			this.duration = account.seconds;
		}
	}

	public synchronized void addAccount(String ssid, String username, String password, int authMethod, int seconds, String... provinces) {
		pool.add(new Account(ssid, username, password, authMethod, seconds, provinces));
	}

	/** The latest session on the ssid. */
	public synchronized Session session(String ssid) {
		for (int i = sessions.size() - 1; i >= 0; i--) {
			if (sessions.get(i).account.ssid.equals(ssid)) {
				return sessions.get(i);
			}
		}
		return null;
	}

	/** Tells the session's client, at its next heartbeat, to log out of the portal. */
	public synchronized String pushOffline(Session s) {
		JsonObject task = task(s, 1);
		task.addProperty("ssid", s.account.ssid);
		task.addProperty("logoutUrl", s.logoutUrl);
		return task.get("taskId").getAsString();
	}

	/** Offers the session's client, at its next heartbeat, that many more seconds. */
	public synchronized String pushRenew(Session s, int seconds) {
		JsonObject task = task(s, 2);
		task.addProperty("duration", seconds);
		return task.get("taskId").getAsString();
	}

	private JsonObject task(Session s, int type) {
		s.task = new JsonObject();
		s.task.addProperty("taskType", type);
		s.task.addProperty("taskId", "task" + (++serial));
		tasks.put(s.task.get("taskId").getAsString(), "pushed");
		taskSessions.put(s.task.get("taskId").getAsString(), s);
		return s.task;
	}

	public void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().replaceAll(".*/", "");
		calls.add(name);
		JsonObject reply;
		if ("logoutFinish".equals(name)) {
			reply = logoutFinish(Standins.params(ex));
		} else {
			JsonObject request = JsonParser.parseString(new String(Standins.body(ex), "UTF-8")).getAsJsonObject();
			String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
			String token = cookie.replaceAll(".*token=([^;]*).*", "$1");
			reply = answer(name, request.getAsJsonObject("data"), tokens.get(token));
		}
		reply.addProperty("timestamp", System.currentTimeMillis());
		Standins.send(ex, 200, "application/json", reply.toString());
	}

	private synchronized JsonObject answer(String name, JsonObject in, String device) {
		JsonObject data = new JsonObject();
		String openudid = in.has("openudid") ? in.get("openudid").getAsString() : null;
		if ("init".equals(name)) {
			openudid = UUID.randomUUID().toString().replace("-", "");
			devices.put(openudid, "client" + (++serial));
			data.addProperty("openudid", openudid);
			data.addProperty("clientId", devices.get(openudid));
			return ok(data);
		}
		if ("appAuth".equals(name)) {
			if (!devices.containsKey(openudid)) {
				return fail(4, "unknown device");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, openudid);
			data.addProperty("rememberToken", token);
			data.addProperty("expires", 24);
			return ok(data);
		}
		if (device == null || !device.equals(openudid)) {
			return fail(7, "token invalid");
		}
		String ssid = in.has("ssid") ? in.get("ssid").getAsString() : null;
		if ("requestAccount".equals(name)) {
			for (Account a : pool) {
				if (!a.handedOut && a.ssid.equals(ssid)) {
					a.handedOut = true;
					Session s = new Session("session" + (++serial), device, a);
					sessions.add(s);
					return ok(sessionData(s));
				}
			}
			return fail(1102, "no account free");
		}
		if ("getSession".equals(name)) {
			Session s = session(ssid);
			if (s == null || !s.openudid.equals(device) || !"started".equals(s.state)) {
				return fail(1702, "no session");
			}
			return ok(sessionData(s));
		}
		Session s = null;
		for (Session each : sessions) {
			if (in.has("sessionId") && each.id.equals(in.get("sessionId").getAsString()) && each.openudid.equals(device)) {
				s = each;
			}
		}
		if (s == null) {
			return fail(1, "unknown session");
		}
		if ("startAccount".equals(name)) {
			s.state = "started";
			s.startedAt = System.currentTimeMillis();
			s.logoutUrl = in.has("logoutUrl") ? in.get("logoutUrl").getAsString() : null;
			s.snuid = in.has("snuid") ? in.get("snuid").getAsString() : null;
		} else if ("heartbeat".equals(name)) {
			if (s.task == null) {
				data.addProperty("taskType", 0);
				return ok(data);
			}
			tasks.put(s.task.get("taskId").getAsString(), "sent");
			data = s.task;
			s.task = null;
			return ok(data);
		} else if ("renewAccount".equals(name)) {
			s.duration += in.get("duration").getAsInt();
			data.addProperty("ssid", s.account.ssid);
			data.addProperty("sessionId", s.id);
			data.addProperty("duration", s.duration);
			data.addProperty("remainDuration", remain(s));
			return ok(data);
		} else if ("stopAccount".equals(name)) {
			s.state = "stopped " + in.get("stopType").getAsInt();
			s.account.handedOut = false;
		} else if ("releaseAccount".equals(name)) {
			s.state = "released " + in.get("opCode").getAsInt();
			s.account.handedOut = false;
		} else {
			return fail(404, "no such call");
		}
		return ok(null);
	}

	private synchronized JsonObject logoutFinish(Map<String, String> in) {
		String taskId = in.get("taskId");
		if (!"sent".equals(tasks.get(taskId))) {
			return fail(1, "unknown task");
		}
		tasks.put(taskId, in.get("result"));
		Session s = taskSessions.get(taskId);
		if ("true".equals(in.get("result")) && "started".equals(s.state)) {
			// An offline task done ends its session.
			s.state = "logged out";
			s.account.handedOut = false;
		}
		return ok(null);
	}

	private JsonObject sessionData(Session s) {
		JsonObject data = new JsonObject();
		data.addProperty("sessionId", s.id);
		data.addProperty("ssid", s.account.ssid);
		data.addProperty("wlanUsername", s.account.username);
		data.addProperty("wlanPassword", s.account.password);
		data.addProperty("accountId", pool.indexOf(s.account) + 1);
		data.addProperty("duration", s.duration);
		data.addProperty("remainDuration", remain(s));
		data.addProperty("authMethod", s.account.authMethod);
		data.addProperty("logoutUrl", s.logoutUrl);
		JsonArray provinces = new JsonArray();
		for (String p : s.account.provinces) {
			provinces.add(p);
		}
		data.add("provinces", provinces);
		return data;
	}

	private static int remain(Session s) {
		long used = s.startedAt == 0 ? 0 : (System.currentTimeMillis() - s.startedAt) / 1000;
		return (int) Math.max(0, s.duration - used);
	}

	private static JsonObject ok(JsonObject data) {
		JsonObject reply = fail(0, "");
		if (data != null) {
			reply.add("data", data);
		}
		return reply;
	}

	private static JsonObject fail(int code, String desc) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("codeDesc", desc);
		return reply;
	}
}
