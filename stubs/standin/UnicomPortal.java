package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for a ChinaUnicom portal (index.do) as the SDK's WebView login and ChinaUnicomProtocol
 * see it, at portal.unicom.example: form "loginForm" with username0, password0, #userOpenAddress
 * and the script loginsubmit(); an accepted login (username0@userOpenAddress) answers the page
 * with "断开", exit_programs() and form "loginForm" holding the basPushUrl. A logout.do post ends
 * the session with a redirect.
 */
final class UnicomPortal implements HttpHandler {
	static final String HOST = "portal.unicom.example";
	private final Portal portal;

	UnicomPortal(Portal portal) {
		this.portal = portal;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = Standins.params(ex);
		String path = ex.getRequestURI().getPath();
		String client = Standins.client(ex);
		String site = Portal.site(ex);
		String page = "";
		if ("/logout.do".equals(path)) {
			if (portal.logout(client)) {
				Standins.redirect(ex, site + "/index.do");
				return;
			}
			page = "<p>您不在线</p>";
		} else if ("/login.do".equals(path) && portal.login(client, p.get("username0") + "@" + p.get("userOpenAddress"), p.get("password0"))) {
			page = "<p>" + p.get("username0") + " 已连接 <a href=\"javascript:exit_programs();\">断开</a></p>"
					+ "<form name=\"loginForm\" action=\"" + site + "/logout.do\" method=\"post\">" + Portal.hidden("basPushUrl", site + "/")
					+ Portal.hidden("userip", client) + "</form><script>function exit_programs() { document.loginForm.submit(); }</script>";
		} else {
			if ("/login.do".equals(path)) {
				page = "<p id=\"error\">用户名或密码错误</p>";
			}
			page += "<form name=\"loginForm\" id=\"loginForm\" action=\"" + site + "/login.do\" method=\"post\">" + Portal.hidden("wlanuserip", p.get("wlanuserip"))
					+ "<input id=\"username0\" name=\"username0\"><input id=\"password0\" name=\"password0\" type=\"password\">"
					+ "<input id=\"userOpenAddress\" name=\"userOpenAddress\"></form>"
					+ "<script>function loginsubmit(type) { document.getElementById(\"loginForm\").submit(); }</script>";
		}
		Standins.send(ex, 200, "text/html", "<html><body>" + page + "</body></html>");
	}
}
