package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for CMCC's portal at 221.176.1.140 (the SDK's CmccProtocol on CMCC, WlanLoginClient on
 * CMCC-EDU). Form login: the login page carries a "cmcccs|login_req" comment and form "loginform";
 * the result page a "cmcccs|login_res|code|reason|message" comment and, on success, the logout
 * form. Static login: a frame holds form "staticlogin"; success answers form "portal" and the
 * self-service link. Logout, by the logout form or by eclient.do (also over HTTPS on port 8090),
 * answers a "cmcccs|logout_res" comment and "下线成功". Its /wap entry is the form login's page for
 * phones, whose success page holds no logout form; its /wait page, while the portal is busy,
 * refreshes itself.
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
		String site = Portal.site(ex);
		String at = Portal.hidden("wlanuserip", p.get("wlanuserip")) + Portal.hidden("wlanacname", p.get("wlanacname"))
				+ Portal.hidden("wlanacip", p.get("wlanacip"));
		String page;
		if ("/login".equals(path) || "/wap/login".equals(path)) {
			if (portal.login(client, p.get("USER"), p.get("PWD"))) {
				page = "<!--cmcccs|login_res|0|ok|登录成功-->\n" + ("/wap/login".equals(path) ? "<p>登录成功</p>" : "<form name=\"loginform\" action=\"" + site
						+ "/logout\" method=\"post\">" + Portal.hidden("USER", p.get("USER")) + at + Portal.hidden("actiontype", "LOGOUT") + "</form>");
			} else {
				page = "<!--cmcccs|login_res|1|用户名或密码错误|登录失败-->\n<p>用户名或密码错误</p>";
			}
		} else if ("/logout".equals(path) || "/wlan/eclient.do".equals(path)) {
			page = portal.logout(client) ? "<!--cmcccs|logout_res|0|ok|下线成功-->\n<p>下线成功</p>" : "<!--cmcccs|logout_res|1|您不在线|-->\n<p>您不在线</p>";
		} else if ("/static".equals(path)) {
			Standins.send(ex, 200, "text/html", "<html><frameset><frame src=\"" + site + "/static/form?" + ex.getRequestURI().getRawQuery()
					+ "\"></frameset></html>");
			return;
		} else if ("/static/form".equals(path)) {
			page = "<form name=\"staticlogin\" action=\"" + site + "/static/login\" method=\"post\">" + at
					+ "<input name=\"staticusername\"><input name=\"staticpassword\" type=\"password\">"
					+ "<input type=\"checkbox\" name=\"staticsaveuserinfo\" value=\"1\"></form>";
		} else if ("/static/login".equals(path)) {
			if (portal.login(client, p.get("staticusername"), p.get("staticpassword"))) {
				page = "<div class=\"topmenu\"><a href=\"" + site + "/selfservice\">自助服务</a></div>"
						+ "<form name=\"portal\" action=\"" + site + "/portal\" method=\"post\">" + at + "</form>";
			} else {
				page = "<p>用户名或密码错误</p>";
			}
		} else if ("/wait".equals(path)) {
			page = "<meta http-equiv=\"refresh\" content=\"5;url=" + site + path + "?" + ex.getRequestURI().getRawQuery() + "\"><p>系统繁忙，请稍候</p>";
		} else {
			page = "<!--cmcccs|login_req|0|ok|-->\n<form name=\"loginform\" action=\"" + site + ("/wap".equals(path) ? "/wap" : "") + "/login\" method=\"post\">" + at
					+ "<input name=\"USER\"><input name=\"PWD\" type=\"password\"></form>";
		}
		Standins.send(ex, 200, "text/html", "<html><body>" + page + "</body></html>");
	}
}
