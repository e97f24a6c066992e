package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for Sina's IP-lookup host, int.dpool.sina.com.cn (/iplookup/iplookup.php?format=json):
 * it answers the asking client's province and city from the places it has been told, or
 * {"ret":-1} for an address it does not know.
 */
public final class IpLookup implements HttpHandler {
	private final Map<String, String[]> places = new ConcurrentHashMap<String, String[]>();

	public void locate(String address, String province, String city) {
		places.put(address, new String[] { province, city });
	}

	public void handle(HttpExchange ex) throws IOException {
		String[] place = places.get(Standins.client(ex));
		Standins.send(ex, 200, "application/json", place == null ? "{\"ret\":-1}"
				: "{\"ret\":1,\"country\":\"中国\",\"province\":\"" + place[0] + "\",\"city\":\"" + place[1] + "\"}");
	}
}
