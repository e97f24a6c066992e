package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Qiniu's upload host (upload.qiniu.com, up.qiniu.com), where the chat SDK uploads
 * pictures and voice with Qiniu's SDK: a multipart form POST to / with the fields token, key and
 * file. A token the chat service (ChatServer) gave a customer is accepted: the file is stored under
 * its key and served by the chat service's files, and the answer is Qiniu's: 200 with the header
 * X-Reqid and {"hash":..,"key":..}; any other token gets 401 {"error":"bad token"}. It listens on
 * 127.0.0.2:80, where the hosts setting maps the upload hosts. Plain sockets, as Qiniu's SDK reads
 * the header by its exact name "X-Reqid", which the JDK's HttpServer would write "X-reqid".
 */
public final class UploadServer implements Runnable {
	private final ChatServer chat;
	private ServerSocket server;
	private int requests;

	public UploadServer(ChatServer chat) {
		this.chat = chat;
	}

	public synchronized void start() throws IOException {
		server = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.2"));
		new Thread(this, "upload stand-in").start();
	}

	public synchronized void stop() throws IOException {
		server.close();
	}

	public void run() {
		while (true) {
			try (Socket socket = server.accept()) {
				handle(socket.getInputStream(), socket.getOutputStream());
			} catch (IOException e) {
				if (server.isClosed())
					return;
			}
		}
	}

	private void handle(InputStream in, OutputStream out) throws IOException {
		// the request's head, then a body of Content-Length bytes
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0)
				return;
			head.write(b);
		}
		String type = null;
		byte[] body = new byte[0];
		for (String line : head.toString("ISO-8859-1").split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-type:"))
				type = line.substring(13).trim();
			if (lower.startsWith("content-length:"))
				body = new byte[Integer.parseInt(line.substring(15).trim())];
		}
		new DataInputStream(in).readFully(body);
		if (!head.toString("ISO-8859-1").startsWith("POST ") || type == null || !type.contains("boundary=")) {
			send(out, 400, "{\"error\":\"multipart form POST only\"}");
			return;
		}
		Map<String, byte[]> form = parts(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		String token = form.containsKey("token") ? new String(form.get("token"), "UTF-8") : null;
		boolean known = false;
		for (ChatServer.Customer customer : chat.customers())
			known |= customer.uploadToken.equals(token);
		if (!known || !form.containsKey("file")) {
			send(out, 401, "{\"error\":\"bad token\"}");
			return;
		}
		byte[] file = form.get("file");
		String hash = etag(file);
		String key = form.containsKey("key") ? new String(form.get("key"), "UTF-8") : hash;
		chat.putFile(key, file);
		send(out, 200, "{\"hash\":\"" + hash + "\",\"key\":\"" + key + "\"}");
	}

	// Qiniu's hash of a file under 4 MB: 0x16 and the SHA-1, URL-safe Base64
	private static String etag(byte[] data) {
		try {
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
			// Every file gets this one-block form here, whatever its size, unlike Qiniu, which
			// hashes a file over 4 MB block by block and marks it with 0x96 instead.
			byte[] tag = new byte[21];
			tag[0] = 0x16;
			System.arraycopy(sha1, 0, tag, 1, 20);
			return Base64.getUrlEncoder().encodeToString(tag);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The form's parts by name. */
	private static Map<String, byte[]> parts(byte[] body, String boundary) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String headers = new String(body, start, headersEnd - start, "UTF-8");
			int name = headers.indexOf("name=\"");
			if (name >= 0)
				parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i;
		}
		return -1;
	}

	private synchronized void send(OutputStream out, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json\r\nX-Reqid: upload-"
				+ (++requests) + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(bytes);
		out.flush();
	}
}
