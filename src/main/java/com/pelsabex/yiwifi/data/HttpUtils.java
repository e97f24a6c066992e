/*
 * Performs HTTP and HTTPS requests, downloads raw bytes and bitmaps, and turns response bodies
 * into strings. GET requests run fetchHtml, then fetchResponse, openConnection and readResponse,
 * and the result travels as a string map holding the status, the headers and the decoded body.
 * postBody shares openConnection and parseCharset but reads its own body and lets IOException
 * reach the caller. Every connection shares the process-wide cookie manager installed when the
 * class loads, so cookies set by one response are sent on later matching requests.
 */
package com.pelsabex.yiwifi.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.yiwifi.util.Logger;
import com.pelsabex.yiwifi.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class HttpUtils
{
	/**
	 * Milliseconds: 15 s to connect and 30 s between reads, applied by fetchResponse and postBody.
	 */
	private static int connectTimeout = 15 * 1000;
	private static int readTimeout = 30 * 1000;

	private static CookieManager cookieManager = new CookieManager();
	/**
	 * Accepting cookies from any host and making this the default handler means every
	 * HttpURLConnection in the process stores and replays cookies through it.
	 */
	static
	{
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
	}

	/**
	 * Returns null when no status was read, an empty string for status 400 or above, and otherwise
	 * the body, which is itself null if reading failed after the status was stored.
	 */
	public static String fetchHtml(String url, Map<String, String> headers, boolean... followRedirects)
	{
		// only http status < 400 will return html
		String html = null;
		Map<String, String> respMap = fetchResponse(url, headers, true);
		if (!respMap.containsKey("status"))
		{
			return null;
		}
		else
		{
			int status = Integer.valueOf(respMap.get("status"));
			if (status >= 400)
			{
				html = "";
			}
			else
			{
				html = respMap.get("html");
			}
		}

		return html;
	}

	/**
	 * Redirects are followed only when the first optional flag is true. The map holds "status",
	 * "html" and one entry per header, stays empty if setup throws, and the connection is
	 * disconnected in finally.
	 */
	public static Map<String, String> fetchResponse(String baseUrl, Map<String, String> headers, boolean... followRedirects)
	{
		Logger.trace("Get Thread=" + Thread.currentThread().getName() + ", url=" + baseUrl);
		HttpURLConnection conn = openConnection(baseUrl, headers);

		Map<String, String> respMap = new HashMap<String, String>();
		try
		{
			if (followRedirects.length > 0)
			{
				conn.setInstanceFollowRedirects(followRedirects[0]);
			}
			else
			{
				conn.setInstanceFollowRedirects(false);
			}
			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");

			respMap = readResponse(conn);
		}
		catch (IOException e)
		{
			Logger.logException(e);
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		return respMap;
	}

	/**
	 * With exactly two proxy values, a host and a numeric port string, the request goes through an
	 * HTTP proxy; any other count connects directly. Returns null after logging if the URL is
	 * malformed or opening fails.
	 */
	private static HttpURLConnection openConnection(String baseUrl, Map<String, String> headers, String... httpProxy)
	{
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(baseUrl);
			boolean isHttps = baseUrl.toLowerCase(Locale.getDefault()).startsWith("https");
			if (!isHttps)
			{
				// 创建链接
				if (httpProxy.length == 2)
				{ // 如果设置了proxy的ip和port
					InetSocketAddress addr = new InetSocketAddress(httpProxy[0], Integer.valueOf(httpProxy[1]));
					Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
					conn = (HttpURLConnection) url.openConnection(proxy);
				}
				else
				{
					conn = (HttpURLConnection) url.openConnection();
				}
			}
			else
			{
				SSLSocketFactory sslFactory = createPlatformSocketFactory();
				// These are process-wide defaults, so every HttpsURLConnection created afterwards
				// uses this socket factory and verifier, not only this one.
				HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);
				HttpsURLConnection.setDefaultHostnameVerifier(new PlatformHostnameVerifier());

				if (httpProxy.length == 2)
				{ // 如果设置了proxy的ip和port
					InetSocketAddress addr = new InetSocketAddress(httpProxy[0], Integer.valueOf(httpProxy[1]));

					Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
					conn = (HttpsURLConnection) url.openConnection(proxy);
				}
				else
				{
					conn = (HttpsURLConnection) url.openConnection();
				}
			}
			// Caller headers replace the default: when a map is given, no User-Agent is added
			// unless the map holds one.
			if (headers != null)
				for (String name : headers.keySet())
				{
					String value = headers.get(name);
					conn.setRequestProperty(name, value);
				}
			else
				conn.setRequestProperty("User-Agent", AppConstants.userAgent);
			
			// Gzip is always requested, which is why the readers wrap the stream in
			// GZIPInputStream when Content-Encoding mentions gzip.
			conn.setRequestProperty("Accept-Encoding", "gzip");
		}
		catch (IOException e)
		{
			Logger.logException(e);
		}

		return conn;
	}

	private static SSLSocketFactory createPlatformSocketFactory()
	{
		// 创建TrustManager
		TrustManager[] tm = { new PlatformTrustManager() };
		// 安装TrustManager
		SSLSocketFactory ssf = null;
		try
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered, and server chains are
			// judged by PlatformTrustManager; on any failure the method returns null.
			sc.init(null, tm, new SecureRandom());
			// 创建SSLSocketFactory
			ssf = sc.getSocketFactory();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ssf;
	}

	public static Map<String, String> readResponse(HttpURLConnection conn)
	{
		Map<String, String> headerMap = new HashMap<String, String>();
		try
		{
			int status = conn.getResponseCode();
			headerMap.put("status", status + "");

			InputStream inStream;
			// Error statuses carry their body on the error stream, so 4xx and 5xx pages are still
			// read and stored.
			if (status < 400)
			{
				inStream = conn.getInputStream();
			}
			else
			{
				inStream = conn.getErrorStream();
			}
			if (inStream == null)
			{
				// an error status with no body
				inStream = new ByteArrayInputStream(new byte[0]);
			}
			String contentEncoding = conn.getContentEncoding();
			if (StringUtils.isBlank(contentEncoding) == false && contentEncoding.indexOf("gzip") > -1)
			{
				inStream = new GZIPInputStream(inStream);
			}
			final String charset = parseCharset(conn.getContentType());

			Map<String, List<String>> headers = conn.getHeaderFields();
			Logger.trace(headers.toString());
			// go through all the headers
			for (String key : headers.keySet())
			{
				for (String value : headers.get(key))
				{
					// for multiple value headers the last value is kept;
					// Set-Cookie is left to the cookie manager
					if (!"Set-Cookie".equalsIgnoreCase(key))
						headerMap.put(key, value);
				}
			}
			// The whole body is buffered before decoding, so a multi-byte character split across
			// two 1024-byte reads still decodes correctly.
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1)
			{
				outstream.write(buffer, 0, len);
			}
			outstream.close();
			byte[] data = outstream.toByteArray();
			String html = new String(data, charset);
			Logger.trace("Thread=" + Thread.currentThread().getName() + ", html=" + html);

			headerMap.put("html", html);
		}
		catch (IOException e)
		{
			// The map keeps whatever was stored before the failure, for example a status without
			// "html".
			e.printStackTrace();
		}

		return headerMap;
	}

	/**
	 * Parses the Content-Type header of a HTTP response, which indicates the value of the charset.
	 * 
	 * @param contentType
	 *            should be of the form <code>text/html; charset=ISO-8859-4</code>.
	 * @return the charset, default is "UTF-8"
	 */
	public static String parseCharset(String contentType)
	{
		// Trace for `text/html; charset="GBK"`: the media type is skipped, the next token trims to
		// charset="GBK", the name matches case-insensitively, the quotes are stripped, and GBK is
		// kept if the runtime supports it. With several charset parameters the last supported one
		// wins.
		String charset = null;
		if (contentType == null)
		{
			charset = "UTF-8";
		}
		else
		{
			StringTokenizer tokenizer = new StringTokenizer(contentType, ";");
			if (tokenizer.hasMoreTokens())
			{
				// skip the media type
				tokenizer.nextToken();
				while (tokenizer.hasMoreTokens())
				{
					String param = tokenizer.nextToken().trim();
					int eq = param.indexOf('=');
					if (eq != -1 && "charset".equalsIgnoreCase(param.substring(0, eq).trim()))
					{
						String value = param.substring(eq + 1).trim();
						if (value.startsWith("\"") && value.endsWith("\""))
						{
							value = value.substring(1, value.length() - 1);
						}
						if (Charset.isSupported(value))
						{
							charset = value;
						}
					}
				}
			}
			// no supported charset given, default to UTF-8
			if (charset == null)
			{
				charset = "UTF-8";
			}
		}
		return charset;
	}

	/**
	 * Any status other than 200 returns null. The body is written with OutputStreamWriter's
	 * default charset, and the response is decoded with the charset from Content-Type.
	 */
	public static String postBody(String baseUrl, String body, Map<String, String> headers, Map<String, String> cookies) throws IOException
	{
		HttpURLConnection conn = openConnection(baseUrl, headers);
		try
		{
			// 设置请求的可选属性
			if (cookies != null)
			{
				// Cookies join in map iteration order, so {a=1, b=2} gives "a=1;b=2"; an empty map
				// sends an empty Cookie header.
				Iterator<String> iter = cookies.keySet().iterator();
				String strcookie = "";
				while (iter.hasNext())
				{
					String field = iter.next();
					if ("".equals(strcookie))
						strcookie = field + "=" + cookies.get(field);
					else
						strcookie += ";" + field + "=" + cookies.get(field);
				}
				conn.setRequestProperty("Cookie", strcookie);
			}

			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			// POST请求
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// 是用流增加参数
			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(body);
			writer.flush();
			writer.close();
			// 获取相应码
			conn.connect();
			if (conn.getResponseCode() != 200)
			{
				return null;
			}

			String contentEncoding = conn.getContentEncoding();

			String charset = parseCharset(conn.getContentType());

			InputStream inStream;
			if (StringUtils.isBlank(contentEncoding) == false && contentEncoding.indexOf("gzip") > -1)
			{
				inStream = new GZIPInputStream(conn.getInputStream());
			}
			else
			{
				inStream = conn.getInputStream();
			}
			// Read back the data
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) > 0)
			{
				outstream.write(buffer, 0, len);
			}
			outstream.close();
			// Convert the Bytes read to a String.
			return new String(outstream.toByteArray(), charset);
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * Opens the connection directly rather than through openConnection, so no custom headers, gzip
	 * request or timeouts from this class apply; only status 200 yields bytes.
	 */
	public static byte[] downloadBytes(String url) throws IOException
	{
		URL address = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) address.openConnection();
		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			if (conn.getResponseCode() != 200)
			{
				return null;
			}
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) > 0)
			{
				byteOut.write(buffer, 0, len);
			}
			byteOut.close();
			return byteOut.toByteArray();
		}
		finally
		{
			conn.disconnect();
		}
	}

	/**
	 * Null when no bytes came back; BitmapFactory also yields null when the bytes are not a
	 * decodable image.
	 */
	public static Bitmap downloadBitmap(String url) throws IOException
	{
		byte[] imageData = downloadBytes(url);
		if (imageData != null)
			return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		else
			return null;
	}

}
