package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for CMCC Guangdong's web portal at gd1/gd2.wlanportal.chinamobile.com, 221.176.66.139
 * and 221.176.62.10 (the SDK's WlanLoginClient, which finds no "cmcccs" page here and logs in as
 * a browser): form "loginform" takes username and password; success answers form "logoutForm"
 * and the script that holds the LogoutServlet URL with the session's ATTRIBUTE_UUID, a refusal
 * the reason in #error. The LogoutServlet ends the session it names with "下线成功!".
 */
final class GuangdongPortal implements HttpHandler {
	static final String HOST = "gd1.wlanportal.chinamobile.com";
	private final Portal portal;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	GuangdongPortal(Portal portal) {
		this.portal = portal;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = Standins.params(ex);
		String path = ex.getRequestURI().getPath();
		String client = Standins.client(ex);
		String page;
		if ("/login.do".equals(path)) {
			if (portal.login(client, p.get("username"), p.get("password"))) {
				String uuid = UUID.randomUUID().toString();
				sessions.put(uuid, client);
				page = "<p>" + p.get("username") + " 已登录</p><form name=\"logoutForm\" action=\"/LogoutServlet\" method=\"post\"></form>"
						+ "<script>function logout() {\n  document.logoutForm.action = \"/LogoutServlet?ATTRIBUTE_UUID=" + uuid
						+ "&remove=0&username=" + p.get("username") + "&\";\n  document.logoutForm.submit();\n}</script>";
			} else {
				page = "<div id=\"error\">用户名或密码错误</div>";
			}
		} else if ("/LogoutServlet".equals(path)) {
			String owner = sessions.remove(String.valueOf(p.get("ATTRIBUTE_UUID")));
			page = owner != null && portal.logout(owner) ? "<p>下线成功!</p>" : "<p>您不在线</p>";
		} else {
			page = "<form name=\"loginform\" action=\"" + Portal.site(ex) + "/login.do\" method=\"post\">" + Portal.hidden("wlanuserip", p.get("wlanuserip"))
					+ "<input name=\"username\"><input name=\"password\" type=\"password\"></form>";
		}
		Standins.send(ex, 200, "text/html", "<html><body>" + page + "</body></html>");
	}
}
