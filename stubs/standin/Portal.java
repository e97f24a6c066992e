package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the carriers' captive portals: it keeps the carrier accounts (those the SDK's
 * backend hands out, and VIP accounts) and which client is logged in with which. Each portal
 * site speaks one carrier's login protocols, at the hosts (names and IPs) the SDK knows it by;
 * another site is one more class and one more line in the constructor.
 */
public final class Portal implements HttpHandler {
	public static final String CMCC_ENTRY = "http://" + CmccPortal.HOST + "/portal";
	public static final String CMCC_STATIC_ENTRY = "http://" + CmccPortal.HOST + "/static";
	public static final String CMCC_WAP_ENTRY = "http://" + CmccPortal.HOST + "/wap";
	public static final String CMCC_BUSY_ENTRY = "http://" + CmccPortal.HOST + "/wait";
	public static final String WISPR_ENTRY = "http://" + WisprPortal.HOST + "/wispr";
	public static final String CT10000_ENTRY = "http://wlan.ct10000.com/wispr";
	public static final String SHANDONG_ENTRY = "http://" + ShandongPortal.HOST + "/portal";
	public static final String SHANDONG_CLIENT_ENTRY = "http://211.137.185.106/client";
	public static final String GUANGDONG_ENTRY = "http://" + GuangdongPortal.HOST + "/portal";
	public static final String HENAN_EDU_ENTRY = "http://117.158.0.242/portal";
	public static final String HENAN_EDU_STATIC_ENTRY = "http://" + HenanEduPortal.HOST + "/edu";
	public static final String ANHUI_ENTRY = "http://" + AnhuiPortal.HOST + "/";
	public static final String UNICOM_ENTRY = "http://" + UnicomPortal.HOST + "/index.do";

	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final Map<String, String> online = new ConcurrentHashMap<String, String>();
	private final Map<String, HttpHandler> sites = new LinkedHashMap<String, HttpHandler>();

	public Portal() {
		CmccPortal cmcc = new CmccPortal(this);
		site(cmcc, CmccPortal.HOST);
		site(new WisprPortal(this), WisprPortal.HOST, "219.149.150.12", "202.100.64.39", "202.103.194.221", "219.150.59.241",
				"wlan.ct10000.com", "portal.wifi.189.cn");
		site(new ShandongPortal(this), ShandongPortal.HOST, "211.137.185.106");
		site(new GuangdongPortal(this), GuangdongPortal.HOST, "gd2.wlanportal.chinamobile.com", "221.176.66.139", "221.176.62.10");
		site(new HenanEduPortal(this, cmcc), HenanEduPortal.HOST, "117.158.0.242");
		site(new AnhuiPortal(this), AnhuiPortal.HOST);
		site(new UnicomPortal(this), UnicomPortal.HOST);
	}

	private void site(HttpHandler site, String... hosts) {
		for (String host : hosts) {
			sites.put(host, site);
		}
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

	/** Logs the account in at the client (a test's other device, or a site's login). */
	public boolean login(String client, String username, String password) {
		if (username == null || password == null || !password.equals(accounts.get(username))) {
			return false;
		}
		online.put(client, username);
		return true;
	}

	boolean logout(String client) {
		return online.remove(client) != null;
	}

	/** The client the account is logged in at, or null. */
	String clientOf(String username) {
		for (Map.Entry<String, String> e : online.entrySet()) {
			if (e.getValue().equals(username)) {
				return e.getKey();
			}
		}
		return null;
	}

	public void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		sites.get(host.replaceAll(":\\d+$", "").toLowerCase()).handle(ex);
	}

	/** The scheme and host the client reached the site by, e.g. https://wlan.ct10000.com. */
	static String site(HttpExchange ex) {
		return (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
	}

	static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
	}
}
