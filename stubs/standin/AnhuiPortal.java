package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for ChinaNet Anhui's portal at 61.132.146.13 (the SDK's ChinaNetAhProtocol): a
 * frameset whose "mainFrame" holds form "form1"; its post (UserName, PassWord and the province
 * the account name ends in, as user@province) redirects to the online page with the
 * "logoutServlet" form1, or to login_fail. The logoutServlet ends the session and redirects.
 */
final class AnhuiPortal implements HttpHandler {
	static final String HOST = "61.132.146.13";
	private final Portal portal;

	AnhuiPortal(Portal portal) {
		this.portal = portal;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = Standins.params(ex);
		String path = ex.getRequestURI().getPath();
		String client = Standins.client(ex);
		String site = Portal.site(ex);
		String at = Portal.hidden("wlanuserip", p.get("wlanuserip"));
		String page;
		if ("/ah/login".equals(path)) {
			page = "<body><form name=\"form1\" action=\"" + site + "/ah/auth\" method=\"post\">" + at + "<input name=\"UserName\">"
					+ "<input name=\"PassWord\" type=\"password\"></form></body>";
		} else if ("/ah/auth".equals(path)) {
			boolean in = portal.login(client, p.get("UserName") + "@" + p.get("province"), p.get("PassWord"));
			Standins.redirect(ex, site + (in ? "/ah/online?paramStr=" : "/ah/login_fail?paramStr=") + p.get("wlanuserip"));
			return;
		} else if ("/ah/online".equals(path)) {
			page = "<body><p>" + portal.user(client) + " 已登录</p><form name=\"form1\" action=\"" + site + "/logoutServlet\" method=\"post\">"
					+ Portal.hidden("paramStr", p.get("paramStr")) + Portal.hidden("bOffline", "true") + "</form></body>";
		} else if ("/logoutServlet".equals(path)) {
			Standins.redirect(ex, site + (portal.logout(client) ? "/ah/offline" : "/ah/login"));
			return;
		} else if (path.startsWith("/ah/")) {
			page = "<body><p>" + ("/ah/offline".equals(path) ? "下线成功" : "登录失败") + "</p></body>";
		} else {
			page = "<frameset rows=\"*\"><frame name=\"mainFrame\" src=\"" + site + "/ah/login?" + ex.getRequestURI().getRawQuery() + "\"></frameset>";
		}
		Standins.send(ex, 200, "text/html", "<html>" + page + "</html>");
	}
}
