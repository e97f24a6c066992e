package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stands in for the hotspot's gateway and the connectivity probes behind it: the NCSI host
 * (ping.samplenet.example/ncsi.txt), the favicon hosts (www.baidu.com and the others) and any
 * other host. A client the portal has not logged in is redirected to the hotspot's portal page,
 * with its address added as wlanuserip; a logged-in client gets the NCSI text, an icon, or the
 * page it asked for. With no portal set, it answers 502 with no body, as a gateway without an
 * upstream does.
 */
public final class Gateway implements HttpHandler {
	private final Portal portal;
	private volatile String entry;

	Gateway(Portal portal) {
		this.portal = portal;
	}

	/** The portal page of the hotspot the client is on, with its own query (e.g. wlanacname). */
	public void redirectTo(String entryUrl) {
		entry = entryUrl;
	}

	public void handle(HttpExchange ex) throws IOException {
		String client = Standins.client(ex);
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		if (portal.user(client) != null) {
			if ("/ncsi.txt".equals(path)) {
				Standins.send(ex, 200, "text/plain", "Samplenet NCSI");
			} else if ("/favicon.ico".equals(path)) {
				Standins.send(ex, 200, "image/x-icon", new byte[] { 0, 0, 1, 0 });
			} else {
				Standins.send(ex, 200, "text/html", "<html><body>" + host + path + "</body></html>");
			}
		} else if (entry != null) {
			Standins.redirect(ex, entry + (entry.contains("?") ? "&" : "?") + "wlanuserip=" + client);
		} else {
			Standins.send(ex, 502, "text/plain", new byte[0]);
		}
	}
}
