/*
 * Static HTTP helpers over HttpURLConnection that send GET, POST and multipart upload requests and
 * return the reply as text or as a string map. Requests open their connection through
 * openConnection, which copies caller headers and asks for gzip. The map-returning calls then hand
 * the connection to readResponse, and getHtml and postHtml reduce those maps to one string. Every
 * call shares the static timeouts and the CookieManager that the static initializer installs as
 * the process-wide default cookie handler. Cookies set by one reply are therefore sent with later
 * requests until clearCookies empties the store.
 */
package com.pelsabex.android.sdk.database;

import android.annotation.SuppressLint;

import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.portal.PortalHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class HttpUtils {
	/**
	 * Milliseconds, so 15 s to connect and 30 s between reads; each request method copies these
	 * onto its own connection.
	 */
	private static int connectTimeout = 15000;
	private static int readTimeout = 30000;

	private static CookieManager cookieManager = new CookieManager();
	
	static {
		// Registering it as the JVM default makes every HttpURLConnection in the process, not just
		// this class's, store and send cookies through it, accepting cookies from any host.
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
	}

	/**
	 * Picks the charset parameter out of a Content-Type value. For example, "text/html;
	 * Charset=\"GBK\"" skips "text/html", matches the name case-insensitively, strips the quotes
	 * and returns GBK if the runtime supports it. A null header, a missing parameter or an
	 * unsupported name gives UTF-8.
	 */
	private static String parseCharset(String contentTypeHeader) {
		if (contentTypeHeader == null)
			return "UTF-8";

		StringTokenizer st = new StringTokenizer(contentTypeHeader, ";");
		// A value with no tokens, such as "" or ";", has no MIME type to skip and falls back to
		// UTF-8.
		if (st.hasMoreTokens()) {
			st.nextToken(); // ignore mime type
		} else {
			return "UTF-8";
		}

		// the last supported charset parameter wins
		String charset = null;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			token = token.trim();
			int pos = token.indexOf('=');
			if (pos != -1 && "charset"
					.equalsIgnoreCase(token.substring(0, pos).trim())) {
				String charSetName = token.substring(pos + 1).trim();
				if (charSetName.startsWith("\"") && charSetName.endsWith("\"")) {
					charSetName = charSetName.substring(1, charSetName.length() - 1);
				}
				// Unsupported names are dropped here, so the later new String(bytes, charset) in
				// the callers does not fail on an unknown encoding.
				if (Charset.isSupported(charSetName)) {
					charset = charSetName;
				}
			}
		}

		if (charset != null) {
			return charset;
		}

		// default is UTF-8
		return "UTF-8";
	}

	/**
	 * @param serverUrl
	 * @param srcPath
	 * @param fileName
	 *            形参：String srcPath是要上传的文件所在的目录
	 */
	public static String uploadFile(String serverUrl, String srcPath, String fileName) {
		// A fresh random boundary per call; the same string must appear in the Content-Type header
		// and in the body delimiters below.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
												// 随机生成字符串
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		String response = "";
		try {
			URL url = new URL(serverUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", "UTF-8"); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type",
					CONTENT_TYPE + ";boundary=" + BOUNDARY);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			// The part header is "--boundary", a CRLF, the Content-Disposition line, then an empty
			// line that separates the part headers from the raw file bytes.
			StringBuffer partHeader = new StringBuffer();
			partHeader.append(PREFIX);
			partHeader.append(BOUNDARY);
			partHeader.append(LINE_END);
			/**
			 * 这里重点注意：inputFile是与服务器端的文件的参数名 filename是文件的名字，包含后缀名的 比如:abc.png
			 */
			partHeader.append("Content-Disposition: form-data; name=\"inputFile\";"
					+ "filename=\"" + fileName + "\"" + LINE_END);
			partHeader.append(LINE_END);
			dos.writeBytes(partHeader.toString());

			// Reads srcPath + "/" + fileName; a missing file throws FileNotFoundException, which
			// the catch turns into an empty result.
			FileInputStream is = new FileInputStream(srcPath + "/" + fileName);
			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			is.close();
			dos.writeBytes(LINE_END);
			// The closing delimiter "--boundary--" marks the end of the multipart body.
			dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			dos.flush();

			// Reading the response is what sends the request and waits for the reply. The bytes
			// are decoded as UTF-8 once all are read, so multi-byte text comes back whole.
			InputStream responseStream = conn.getInputStream();
			ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
			int value;
			while ((value = responseStream.read()) != -1) {
				responseBytes.write(value);
			}
			dos.close();
			response = new String(responseBytes.toByteArray(), "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Three outcomes: null when postForMap never got a status (it failed before a reply), "" for
	 * status 400 and above, otherwise the "html" entry, which is null if the body read failed
	 * after the status was stored. Redirects are followed because true is passed.
	 */
	public static String postHtml(String url, String postData, Map<String, String> httpParams) {
		Map<String, String> data = postForMap(url, postData, httpParams, true);
		if (!data.containsKey("status")) {
			return null;
		}
		int status = Integer.valueOf(data.get("status"));
		if (status >= 400) {
			return "";
		}
		return data.get("html");
	}
	
	public static String postWithCookies(String url, String postData,
			Map httpHeader, Map cookies) throws IOException {
		String contentEncoding;
		String charset;
		String html;
		HttpURLConnection conn = openConnection(url, httpHeader);

		try {
			if(cookies != null) {
				String cookieString = "";
                // Joins the pairs in the map's iteration order into one header, e.g. {a=1, b=2}
                // becomes "a=1;b=2".
                for(Iterator iterator = cookies.keySet().iterator(); iterator.hasNext();) {
                    String key = (String)iterator.next();
                    if("".equals(cookieString))
                        cookieString = key + "=" + (String)cookies.get(key);
                    else
                        cookieString = cookieString + ";" + key + "=" + (String)cookies.get(key);
                }

                conn.setRequestProperty("Cookie", cookieString);
			}
			
			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			// The writer has no charset argument, so postData is encoded with the platform default
			// charset.
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(postData);
			wr.flush();
			wr.close();

			// getOutputStream above has already connected, so this call has no further effect.
			conn.connect();

			// Any status other than 200, such as 204 or 404, yields null rather than a body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			} 
			contentEncoding = conn.getContentEncoding();
			String ct = conn.getContentType();
			charset = parseCharset(ct);
			
			
			InputStream read_html;
			if (!PortalHelper.isBlank(contentEncoding) && contentEncoding.indexOf("gzip") >= 0) {
				read_html = new GZIPInputStream(conn.getInputStream());
			} else {
				read_html = conn.getInputStream();
			}
			ByteArrayOutputStream html_cache = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			do {
				int size = read_html.read(buffer);

				if (size <= 0) {
					break;
				}
				html_cache.write(buffer, 0, size);
			} while (true);

			html_cache.close();

			html = new String(html_cache.toByteArray(), charset);
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
		
		return html;
	}
	
	/**
	 * Same three outcomes as postHtml, for a GET with redirects followed.
	 */
	public static String getHtml(String url, Map<String, String> httpHeaders) {
		Map<String, String> data = getForMap(url, httpHeaders, true);
		if (!data.containsKey("status")) {
			return null;
		}
		int status = Integer.valueOf(data.get("status"));
		if (status >= 400) {
			return "";
		}
		return data.get("html");
	}
	
	/**
	 * Throws the IOException if the URL is malformed or the connection cannot be opened, so that
	 * each caller's IOException handler takes the failure.
	 */
	private static HttpURLConnection openConnection(String url, Map header, String... cookies) throws IOException {
		HttpURLConnection conn = null;
		try {
			URL url_conn = new URL(url);
			// Lower-cases with the default locale to test the scheme; both branches open the
			// connection the same way, and only the cast differs.
			boolean https = url.toLowerCase(Locale.getDefault()).startsWith("https");
			if(!https) {
				conn = (HttpURLConnection) url_conn.openConnection();
			} else {
				// https:
				conn = (HttpsURLConnection) url_conn.openConnection();
			}
			
			if (header != null) {
				// Keys and values are cast to String, so a map holding other types fails with
				// ClassCastException here.
				for (String key : (Set<String>) header.keySet()) {
					conn.setRequestProperty(key, (String) header.get(key));
				}
			}

			// Set after the caller's headers, so it replaces any Accept-Encoding they passed; the
			// readers unpack the body when Content-Encoding contains gzip.
			conn.setRequestProperty("Accept-Encoding", "gzip");

		} catch (IOException e) {
			Logger.logException(e);
			throw e;
		}

		return conn;
	}
	
	public static Map postForMap(String url, String data, Map httpHeaders, boolean... follow_redirect) {
		
		Logger.trace("Post Thread=" + Thread.currentThread().getName() + ", url=" + url);

		HttpURLConnection conn = null;
		Map<String, String> response = new HashMap<String, String>();

		try {
			conn = openConnection(url, httpHeaders);
			// The optional flag decides redirect following; when it is omitted, redirects are not
			// followed and a 3xx reply is returned as is.
			if(follow_redirect.length > 0) {
				conn.setInstanceFollowRedirects(follow_redirect[0]);
			} else {
				conn.setInstanceFollowRedirects(false);
			}
			
			// Set after openConnection copied the caller's headers, so it overrides any
			// Content-Type they supplied.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("connection", "close");
			conn.setRequestMethod("POST");
			// A null body still sends a POST, just with nothing written.
			if(null != data) {
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();
				wr.close();
			}
			conn.connect();
			
			response = readResponse(conn);

		} catch (IOException e) {
			Logger.logException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return response;
	}
	
	/**
	 * No body is written; the request goes out when readResponse first asks for the response code.
	 */
	public static Map getForMap(String url, Map httpHeaders, boolean... follow_redirect) {
		HttpURLConnection conn = null;
		Map<String, String> data = new HashMap<String, String>();
		try {
			conn = openConnection(url, httpHeaders);
			if(follow_redirect.length > 0) {
				conn.setInstanceFollowRedirects(follow_redirect[0]);
			} else {
				conn.setInstanceFollowRedirects(false);
			}

			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			conn.setUseCaches(false);
			conn.setRequestProperty("connection", "close");
			conn.setRequestMethod("GET");
			
			data = readResponse(conn);
		} catch (IOException e) {
			Logger.logException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return data;
	}
	
	/**
	 * Fills the map with "URL" (the connection's final URL), "status", one entry per header and
	 * "html" holding the decoded body.
	 */
	public static Map readResponse(HttpURLConnection conn) {
		Map data = new HashMap();
		try {
			data.put("URL", conn.getURL().toString());
			Logger.trace("Thread=" + Thread.currentThread().getName() + ", URL=" + conn.getURL().toString());
			int status = conn.getResponseCode();
			// The status is stored before the body is read, so a later read failure leaves a map
			// with "status" but no "html".
			data.put("status", "" + status);
			InputStream read_html;
			// For statuses of 400 and above the body comes from the error stream. That stream is
			// null when the reply has no body, which then reads as empty.
			if (status < 400) {
				read_html = conn.getInputStream();
			} else {
				read_html = conn.getErrorStream();
			}
			if (read_html == null) {
				read_html = new ByteArrayInputStream(new byte[0]);
			}
			// This first holds the Content-Encoding value and is reused for the charset name after
			// the gzip check.
			String charset = conn.getContentEncoding();

			if (!PortalHelper.isBlank(charset) && charset.indexOf("gzip") >= 0) {
				read_html = new GZIPInputStream(read_html);
			}
			charset = parseCharset(conn.getContentType());

			// HttpURLConnection also lists the status line here under a null key, which this
			// HashMap keeps.
			Map<String, List<String>> headerFields = conn.getHeaderFields();

			Set<String> headerFieldsSet = headerFields.keySet();
			Iterator<String> headerFieldsIter = headerFieldsSet.iterator();

			while (headerFieldsIter.hasNext()) {
				String headerFieldKey = headerFieldsIter.next();
				List<String> headerFieldValue = headerFields.get(headerFieldKey);

				// A header with several values keeps only its last one, since put overwrites;
				// Set-Cookie values are left out of the map.
				for (String value : headerFieldValue) {
					if (!"Set-Cookie".equalsIgnoreCase(headerFieldKey)) {
						data.put(headerFieldKey, value);
					}
				}
			}

			ByteArrayOutputStream html_cache = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			do {
				int size = read_html.read(buffer);
				if (size == -1) {
					break;
				}
				html_cache.write(buffer, 0, size);
			} while (true);

			html_cache.close();

			String html = new String(html_cache.toByteArray(), charset);

			Logger.trace("Thread=" + Thread.currentThread().getName() + ", html=" + html);
			
			data.put("html", html);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static void clearCookies() {
		// Empties the shared store, so later requests from anywhere in the process send no cookies
		// until new ones arrive.
		cookieManager.getCookieStore().removeAll();
	}

	/**
	 * A GET that returns the decoded body only for status 200 and null otherwise; failures to open
	 * or read throw to the caller.
	 */
	public static String getBody(String url, Map header) throws IOException {
		HttpURLConnection conn = openConnection(url, header);

		String contentEncoding;
		String charset;
		String html;

		try {
			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			conn.setUseCaches(false);
			conn.setRequestProperty("connection", "close");
			conn.setRequestMethod("GET");

			// Asking for the response code is what sends the request.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			} 
			contentEncoding = conn.getContentEncoding();
			String ct = conn.getContentType();
			charset = parseCharset(ct);
			
			InputStream read_html;
			
			if (!PortalHelper.isBlank(contentEncoding) && contentEncoding.indexOf("gzip") >= 0) {
				read_html = new GZIPInputStream(conn.getInputStream());
			} else {
				read_html = conn.getInputStream();
			}

			ByteArrayOutputStream html_cache = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			do {
				int size = read_html.read(buffer);
				if (size <= 0)
					break;
				html_cache.write(buffer, 0, size);
			} while (true);

			html_cache.close();

			html = new String(html_cache.toByteArray(), charset);

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return html;
	}
	
	/**
	 * Builds a TLS socket factory; the null key and trust manager arguments make SSLContext use
	 * the installed defaults, and any failure yields null.
	 */
	@SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSslSocketFactory() {
		SSLSocketFactory sSFactory = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());

			sSFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sSFactory;
	}
	
	public static Map getWithRedirects(String url, Map httpHeaders) {
		Logger.trace("Get Thread=" + Thread.currentThread().getName() + ", url=" + url);

		HttpURLConnection conn = null;
		Map<String, String> data = new HashMap<String, String>();
		// Counts redirects followed so far, across every pass through the loop.
		int hops = 0;

		try {
			do {
				conn = openConnection(url, httpHeaders);
				conn.setInstanceFollowRedirects(false);

				conn.setReadTimeout(readTimeout);
				conn.setConnectTimeout(connectTimeout);
				conn.setUseCaches(false);
				conn.setRequestProperty("connection", "close");
				conn.setRequestMethod("GET");
				// Only 301 and 302 are followed, at most 20 hops as the platform's own following
				// does; a redirect loop then ends in its ProtocolException.
				int status = conn.getResponseCode();
				switch (status) {
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
					// Incremented before the test, so redirects 1 to 20 are followed and the 21st
					// throws; the catch below logs it and returns an empty map.
					if (++hops > 20) {
						throw new ProtocolException("Server redirected too many times (20)");
					}
					String location = PortalHelper.removeNonPrintable(conn.getHeaderField("Location"));
					URL baseUrl = new URL(url);
					url = new URL(baseUrl, location).toExternalForm();
					continue;
				}
				// Any other status, including 303 or 307, ends the loop and is read as the final
				// reply.
				break;
			} while (true);

			data = readResponse(conn);
		} catch (IOException e) {
			Logger.logException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return data;
	}
}
