package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the carriers' captive portals: it keeps the carrier accounts (those the SDK's
 * backend hands out, and VIP accounts) and which client is logged in with which. Each portal
 * site, one per host, speaks one login protocol; another protocol is one more site class and
 * one more line in the constructor.
 */
public final class Portal implements HttpHandler {
	public static final String CMCC_ENTRY = "http://" + CmccPortal.HOST + "/portal";
	public static final String WISPR_ENTRY = "http://" + WisprPortal.HOST + "/wispr";
	public static final String SHANDONG_ENTRY = "http://" + ShandongPortal.HOST + "/portal";

	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final Map<String, String> online = new ConcurrentHashMap<String, String>();
	private final Map<String, HttpHandler> sites = new LinkedHashMap<String, HttpHandler>();

	public Portal() {
		sites.put(CmccPortal.HOST, new CmccPortal(this));
		sites.put(WisprPortal.HOST, new WisprPortal(this));
		sites.put(ShandongPortal.HOST, new ShandongPortal(this));
	}

	public Set<String> hosts() {
		return sites.keySet();
	}

	public void addAccount(String username, String password) {
		accounts.put(username, password);
	}

	/** The account the client is logged in with, or null. */
	public String user(String client) {
		return online.get(client);
	}

	boolean login(String client, String username, String password) {
		if (username == null || password == null || !password.equals(accounts.get(username))) {
			return false;
		}
		online.put(client, username);
		return true;
	}

	boolean logout(String client) {
		return online.remove(client) != null;
	}

	public void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		sites.get(host.replaceAll(":\\d+$", "").toLowerCase()).handle(ex);
	}

	static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
	}
}
