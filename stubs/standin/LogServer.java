package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the SDK's log server, http://log.example: /uploadFile keeps the file of a
 * multipart upload (part "inputFile"); /uploadMeta keeps a file's metadata (openudid, snuid,
 * versionCode, fileName, fileSize) and answers "success" only for a file it holds at that size.
 */
public final class LogServer implements HttpHandler {
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public final Map<String, Map<String, String>> metas = new ConcurrentHashMap<String, Map<String, String>>();

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean ok = false;
		if ("/uploadFile".equals(path)) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = Standins.body(ex);
			String text = new String(body, "ISO-8859-1");
			Matcher name = Pattern.compile("name=\"inputFile\";\\s*filename=\"([^\"]+)\"").matcher(text);
			int start = text.indexOf("\r\n\r\n");
			int end = text.lastIndexOf("\r\n--" + type.replaceAll(".*boundary=", ""));
			if (name.find() && start > 0 && end > start) {
				files.put(name.group(1), Arrays.copyOfRange(body, start + 4, end));
				ok = true;
			}
		} else if ("/uploadMeta".equals(path)) {
			Map<String, String> meta = Standins.params(ex);
			byte[] file = files.get(String.valueOf(meta.get("fileName")));
			if (file != null && String.valueOf(file.length).equals(meta.get("fileSize"))) {
				metas.put(meta.get("fileName"), meta);
				ok = true;
			}
		}
		Standins.send(ex, 200, "text/plain", ok ? "success" : "fail");
	}
}
