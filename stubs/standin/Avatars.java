package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stands in for the sign-in platforms' avatar host, http://avatar.example/<platform>/<user>.png
 * (the icon URL the sign-in stand-in hands out): a 64 x 64 PNG for each user, its colours made
 * from the user.
 */
public final class Avatars implements HttpHandler {
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.matches("/\\w+/[\\w-]+\\.png")) {
			Standins.send(ex, 200, "image/png", AppBackend.png(64, 64, path.hashCode()));
		} else {
			Standins.send(ex, 404, "text/plain", "not found");
		}
	}
}
