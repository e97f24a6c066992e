package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for CMCC's portal at 221.176.1.140 and its form login (the SDK's CmccProtocol): the
 * login page carries a "cmcccs|login_req" comment and form "loginform"; the result page a
 * "cmcccs|login_res|code|reason|message" comment and, on success, the logout form; logout
 * answers "下线成功".
 */
final class CmccPortal implements HttpHandler {
	static final String HOST = "221.176.1.140";
	private final Portal portal;

	CmccPortal(Portal portal) {
		this.portal = portal;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = Standins.params(ex);
		String path = ex.getRequestURI().getPath();
		String client = Standins.client(ex);
		String page;
		if ("/login".equals(path)) {
			if (portal.login(client, p.get("USER"), p.get("PWD"))) {
				page = "<!--cmcccs|login_res|0|ok|登录成功-->\n<form name=\"loginform\" action=\"http://" + HOST + "/logout\" method=\"post\">"
						+ Portal.hidden("USER", p.get("USER")) + Portal.hidden("wlanuserip", p.get("wlanuserip"))
						+ Portal.hidden("wlanacname", p.get("wlanacname")) + Portal.hidden("actiontype", "LOGOUT") + "</form>";
			} else {
				page = "<!--cmcccs|login_res|1|用户名或密码错误|登录失败-->\n<p>用户名或密码错误</p>";
			}
		} else if ("/logout".equals(path)) {
			page = portal.logout(client) ? "<p>下线成功</p>" : "<p>您不在线</p>";
		} else {
			page = "<!--cmcccs|login_req|0|ok|-->\n<form name=\"loginform\" action=\"http://" + HOST + "/login\" method=\"post\">"
					+ Portal.hidden("wlanuserip", p.get("wlanuserip")) + Portal.hidden("wlanacname", p.get("wlanacname"))
					+ "<input name=\"USER\"><input name=\"PWD\" type=\"password\"></form>";
		}
		Standins.send(ex, 200, "text/html", "<html><body>" + page + "</body></html>");
	}
}
