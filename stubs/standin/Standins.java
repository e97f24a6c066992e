package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts, on this machine, the stand-ins for the servers the Wi-Fi SDK and the app talk to: on
 * HTTPS port 443 the SDK's backend (api.service.example/sdk-server) and the app's backend
 * (api.hotspot.example, service.example), and one HTTP listener on port 80 that hands each request to the stand-in for the
 * host it names: the carriers' captive portals, the IP-lookup host, the log server, the
 * bind-report host, the app's backend, the avatar host, and the hotspot gateway with the
 * connectivity probes, which also takes every host nobody else serves. The HTTPS listener also
 * serves the portals that the SDK reaches over HTTPS. Runs reach port 80 through a hosts file for
 * names and as their HTTP proxy for IP literals, and port 443 through the hosts file for names
 * and, for IP literals, through the tunnel on port 3128, their HTTPS proxy (see the pom's
 * test.argLine).
 */
public final class Standins {
	public final SdkBackend backend = new SdkBackend();
	public final Portal portal = new Portal();
	public final Gateway gateway = new Gateway(portal);
	public final IpLookup ipLookup = new IpLookup();
	public final LogServer logServer = new LogServer();
	public final BindReport reports = new BindReport();
	public final AppBackend app = new AppBackend();

	private final Map<String, HttpHandler> hosts = new HashMap<String, HttpHandler>();
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket tunnel;

	public static Standins start() throws Exception {
		Standins s = new Standins();
		s.listen();
		return s;
	}

	/** TLS with the build's stand-in key pair (target/standin/server.p12). */
	static HttpsConfigurator tls() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"));
		keys.load(in, pass);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return new HttpsConfigurator(ssl);
	}

	private void listen() throws Exception {
		for (String host : portal.hosts()) {
			hosts.put(host, portal);
		}
		hosts.put("int.dpool.sina.com.cn", ipLookup);
		hosts.put("log.example", logServer);
		hosts.put("report.hotspot.example", reports);
		hosts.put(AppBackend.API, app);
		hosts.put("service.example", app);
		hosts.put("avatar.example", new Avatars());

		HttpHandler byHost = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String host = ex.getRequestHeaders().getFirst("Host");
				HttpHandler h = hosts.get(host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase());
				(h != null ? h : gateway).handle(ex);
			}
		};
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", byHost);
		http.setExecutor(threads);
		http.start();

		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(tls());
		https.createContext("/sdk-server/", backend);
		https.createContext("/", byHost);
		https.setExecutor(threads);
		https.start();

		tunnel = new ServerSocket(3128, 50, InetAddress.getByName("127.0.0.1"));
		threads.execute(new Runnable() {
			public void run() {
				try {
					while (true) {
						connect(tunnel.accept());
					}
				} catch (IOException closed) {
					// stopped
				}
			}
		});
	}

	/** A CONNECT to any host and port is tunnelled to the HTTPS listener. */
	private void connect(final Socket client) throws IOException {
		InputStream in = client.getInputStream();
		for (int c, ends = 0; ends < 4 && (c = in.read()) >= 0; ) {
			ends = c == (ends % 2 == 0 ? '\r' : '\n') ? ends + 1 : 0;
		}
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
		// The CONNECT request's host and port are never read: every tunnel ends at the local HTTPS
		// listener, where a real HTTP proxy would connect to the host and port named in the
		// request.
		final Socket server = new Socket("127.0.0.1", 443);
		pipe(client, server);
		pipe(server, client);
	}

	private void pipe(final Socket from, final Socket to) {
		threads.execute(new Runnable() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					InputStream in = from.getInputStream();
					for (int n; (n = in.read(buf)) > 0; ) {
						to.getOutputStream().write(buf, 0, n);
					}
				} catch (IOException closed) {
					// either end closed
				}
				try {
					from.close();
					to.close();
				} catch (IOException ignored) {
					// closed already
				}
			}
		});
	}

	public void stop() throws IOException {
		http.stop(0);
		https.stop(0);
		tunnel.close();
		threads.shutdownNow();
	}

	/** An account the carrier issued and the backend hands out. */
	public void account(String ssid, String username, String password, int authMethod, int seconds, String... provinces) {
		portal.addAccount(username, password);
		backend.addAccount(ssid, username, password, authMethod, seconds, provinces);
	}

	// Helpers the stand-ins share

	static String client(HttpExchange ex) {
		return ex.getRemoteAddress().getAddress().getHostAddress();
	}

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The query's fields and, for a form post, the body's. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && (type == null || type.contains("urlencoded"))) {
			decode(new String(body(ex), "UTF-8"), p);
		}
		return p;
	}

	private static void decode(String s, Map<String, String> p) throws IOException {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type + "; charset=utf-8", text.getBytes("UTF-8"));
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}
}
