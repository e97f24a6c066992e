package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for CMCC Shandong's portal at cmcc.sd.chinamobile.com and 211.137.185.106 (the SDK's
 * ShandongProtocol). Bind ("auto") and web login: form "loginForm" takes username and password; an
 * accepted login is answered with the "savemac.do" form and the script that sets its action, whose
 * post returns the page whose script names the LogoutServlet; a refused one with the
 * "mobilelogin.do" form and the reason in #showError. The LogoutServlet answers "[SUCCESS]".
 * Plain login (/client): form "loginform" takes USER and PWD and redirects to a result page with a
 * "cmcccs|login_res" comment and the logout form, whose post redirects to a "cmcccs|logout_res" page.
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
						+ Portal.hidden("username", p.get("username")) + Portal.hidden("wlanuserip", p.get("wlanuserip")) + "</form>"
						+ "<script>function agree() {\n  document.loginForm.action = \"/servlets/savemac.do\";\n  document.loginForm.submit();\n}</script>";
			} else {
				page = "<form name=\"loginForm\" action=\"/mobilelogin.do\" method=\"post\"><input name=\"username\"><input name=\"password\"></form>"
						+ "<div id=\"showError\">用户名或密码错误</div>";
			}
		} else if ("/servlets/savemac.do".equals(path)) {
			page = "<p>" + portal.user(client) + " 已登录</p><script>var removeCookie = \"cookie=\" + document.cookie;\nfunction logout(remove) {\n"
					+ "  location.href = \"/servlets/LogoutServlet?wlanuserip=\" + \"" + p.get("wlanuserip") + "\" + \"&remove=\" + remove + \"&\" + removeCookie;\n}</script>";
		} else if ("/client".equals(path)) {
			page = "<!--cmcccs|login_req|0|ok|-->\n<form name=\"loginform\" action=\"/client/login\" method=\"post\">" + Portal.hidden("wlanuserip", p.get("wlanuserip"))
					+ Portal.hidden("wlanacname", p.get("wlanacname")) + "<input name=\"USER\"><input name=\"PWD\" type=\"password\"></form>";
		} else if ("/client/login".equals(path)) {
			portal.login(client, p.get("USER"), p.get("PWD"));
			Standins.redirect(ex, Portal.site(ex) + "/client/result?wlanuserip=" + p.get("wlanuserip"));
			return;
		} else if ("/client/result".equals(path)) {
			String user = portal.user(client);
			page = user == null ? "<!--cmcccs|login_res|1|用户名或密码错误|登录失败-->" : "<!--cmcccs|login_res|0|ok|登录成功-->\n<form name=\"loginform\" "
					+ "action=\"/client/logout\" method=\"post\">" + Portal.hidden("USER", user) + Portal.hidden("wlanuserip", p.get("wlanuserip")) + "</form>";
		} else if ("/client/logout".equals(path)) {
			Standins.redirect(ex, Portal.site(ex) + "/client/offline?code=" + (portal.logout(client) ? 0 : 1));
			return;
		} else if ("/client/offline".equals(path)) {
			page = "<!--cmcccs|logout_res|" + p.get("code") + "|" + ("0".equals(p.get("code")) ? "ok|下线成功" : "您不在线|") + "-->";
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
