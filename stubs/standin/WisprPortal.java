package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for ChinaNet's WISPr gateway at 61.180.1.4 and ChinaNet's other portal addresses,
 * wlan.ct10000.com (HTTPS) among them (the SDK's WisprProtocol): the portal page
 * holds a WISPr Redirect with the LoginURL; a login post is answered with an AuthenticationReply
 * (ResponseCode 50 and the LogoffURL, or 100 when refused); the LogoffURL answers a LogoffReply
 * (ResponseCode 150).
 */
final class WisprPortal implements HttpHandler {
	static final String HOST = "61.180.1.4";
	private final Portal portal;

	WisprPortal(Portal portal) {
		this.portal = portal;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = Standins.params(ex);
		String path = ex.getRequestURI().getPath();
		String client = Standins.client(ex);
		String site = Portal.site(ex);
		String xml;
		if ("/wispr/login".equals(path)) {
			if (portal.login(client, p.get("UserName"), p.get("Password"))) {
				xml = "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>50</ResponseCode>"
						+ "<LogoffURL>" + site + "/wispr/logoff?user=" + p.get("UserName") + "</LogoffURL></AuthenticationReply>";
			} else {
				xml = "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>100</ResponseCode>"
						+ "<ReplyMessage>Login failed</ReplyMessage></AuthenticationReply>";
			}
		} else if ("/wispr/logoff".equals(path)) {
			xml = "<LogoffReply><MessageType>130</MessageType><ResponseCode>" + (portal.logout(client) ? 150 : 255) + "</ResponseCode></LogoffReply>";
		} else {
			xml = "<Redirect><AccessProcedure>1.0</AccessProcedure><LocationName>ChinaNet</LocationName>"
					+ "<LoginURL>" + site + "/wispr/login?wlanuserip=" + p.get("wlanuserip") + "</LoginURL>"
					+ "<MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect>";
		}
		Standins.send(ex, 200, "text/html", "<html><!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WISPAccessGatewayParam>"
				+ xml + "</WISPAccessGatewayParam>--></html>");
	}
}
