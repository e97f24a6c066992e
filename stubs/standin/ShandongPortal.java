package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for CMCC Shandong's portal at cmcc.sd.chinamobile.com and its auto (bind) login (the
 * SDK's ShandongProtocol): form "loginForm" takes username and password; an accepted login is
 * answered with the "savemac.do" form, whose post returns the page whose script names the
 * LogoutServlet; a refused one with the "mobilelogin.do" form and the reason in #showError. The
 * LogoutServlet answers "[SUCCESS]".
 */
final class ShandongPortal implements HttpHandler {
	static final String HOST = "cmcc.sd.chinamobile.com";
	private final Portal portal;

	ShandongPortal(Portal portal) {
		this.portal = portal;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = Standins.params(ex);
		String path = ex.getRequestURI().getPath();
		String client = Standins.client(ex);
		String page;
		if ("/login.do".equals(path)) {
			if (portal.login(client, p.get("username"), p.get("password"))) {
				page = "<form name=\"loginForm\" action=\"/servlets/savemac.do\" method=\"post\">"
						+ Portal.hidden("username", p.get("username")) + Portal.hidden("wlanuserip", p.get("wlanuserip")) + "</form>";
			} else {
				page = "<form name=\"loginForm\" action=\"/mobilelogin.do\" method=\"post\"><input name=\"username\"><input name=\"password\"></form>"
						+ "<div id=\"showError\">用户名或密码错误</div>";
			}
		} else if ("/servlets/savemac.do".equals(path)) {
			page = "<p>" + portal.user(client) + " 已登录</p><script>var removeCookie = \"cookie=\" + document.cookie;\nfunction logout(remove) {\n"
					+ "  location.href = \"/servlets/LogoutServlet?wlanuserip=\" + \"" + p.get("wlanuserip") + "\" + \"&remove=\" + remove + \"&\" + removeCookie;\n}</script>";
		} else if ("/servlets/LogoutServlet".equals(path)) {
			Standins.send(ex, 200, "text/plain", portal.logout(client) ? "[SUCCESS]" : "[FAILURE]");
			return;
		} else {
			page = "<form name=\"loginForm\" action=\"login.do\" method=\"post\">" + Portal.hidden("wlanuserip", p.get("wlanuserip"))
					+ Portal.hidden("wlanacname", p.get("wlanacname")) + "<input name=\"username\"><input name=\"password\" type=\"password\"></form>";
		}
		Standins.send(ex, 200, "text/html", "<html><body>" + page + "</body></html>");
	}
}
