package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for CMCC-EDU's portal in Henan at 211.138.30.41 and 117.158.0.242 (the SDK's
 * PortalLoginProtocol). Static login (/edu): the page sends the browser on by window.location to
 * form "staticlogin" (userName, userPwd); an accepted login redirects to form "submitForm", whose
 * post (portalLoginRedirect) answers form "formLogout"; portalLogout ends the session and answers
 * the next "submitForm". An account online at another client is first answered with form
 * "formForce", whose post logs that client out. Its form login is CMCC's "cmcccs" portal (every
 * other path).
 */
final class HenanEduPortal implements HttpHandler {
	static final String HOST = "211.138.30.41";
	private final Portal portal;
	private final HttpHandler cmcc;

	HenanEduPortal(Portal portal, HttpHandler cmcc) {
		this.portal = portal;
		this.cmcc = cmcc;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.startsWith("/edu")) {
			cmcc.handle(ex);
			return;
		}
		Map<String, String> p = Standins.params(ex);
		String client = Standins.client(ex);
		String site = Portal.site(ex);
		String at = Portal.hidden("wlanuserip", p.get("wlanuserip")) + Portal.hidden("wlanacname", p.get("wlanacname"));
		String page;
		if ("/edu".equals(path)) {
			page = "<script>window.location='" + site + "/edu/login?" + ex.getRequestURI().getRawQuery() + "';</script>";
		} else if ("/edu/login".equals(path)) {
			page = "<form name=\"staticlogin\" action=\"/edu/login.do\" method=\"post\">" + at
					+ "<input name=\"userName\"><input name=\"userPwd\" type=\"password\"></form>";
		} else if ("/edu/login.do".equals(path) && portal.clientOf(p.get("userName")) != null) {
			page = "<p>该账号已在其他设备登录</p><form name=\"formForce\" action=\"/edu/force\" method=\"post\">" + at
					+ Portal.hidden("userName", p.get("userName")) + Portal.hidden("userPwd", p.get("userPwd")) + "</form>";
		} else if ("/edu/login.do".equals(path) || "/edu/force".equals(path)) {
			String other = portal.clientOf(p.get("userName"));
			if (portal.login(client, p.get("userName"), p.get("userPwd"))) {
				if (other != null) {
					portal.logout(other);
				}
				Standins.redirect(ex, site + "/edu/confirm?wlanuserip=" + p.get("wlanuserip") + "&wlanacname=" + p.get("wlanacname"));
				return;
			}
			page = "<p>用户名或密码错误</p>";
		} else if ("/edu/confirm".equals(path)) {
			page = "<form name=\"submitForm\" action=\"/edu/portalLoginRedirect\" method=\"post\">" + at + "</form>";
		} else if ("/edu/portalLoginRedirect".equals(path)) {
			String user = portal.user(client);
			page = user == null ? "<p>您不在线</p>" : "<p>" + user + " 已登录</p><form id=\"formLogout\" method=\"post\">" + at
					+ Portal.hidden("userName", user) + "</form>";
		} else if ("/edu/portalLogout".equals(path)) {
			page = (portal.logout(client) ? "<p>正在下线</p>" : "<p>您不在线</p>") + "<form name=\"submitForm\" action=\"" + site
					+ "/edu/bye\" method=\"post\">" + at + "</form>";
		} else {
			page = "<p>下线成功</p>";
		}
		Standins.send(ex, 200, "text/html", "<html><body>" + page + "</body></html>");
	}
}
