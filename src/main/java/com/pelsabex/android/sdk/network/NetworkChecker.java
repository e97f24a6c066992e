/*
 * Probes whether plain HTTP reaches the internet or is intercepted, for example by a login portal.
 * Every check returns a two-string array: {"200",""} means real internet, {"302", redirect URL or
 * page body} means something else answered, and {"-1",""} means failure. checkMultiple runs three
 * ProbeCall tasks in parallel, each using buildProbeUrl and fetchProbe. checkNcsi instead fetches
 * one fixed text file and compares its body. Redirects are never followed, so an interceptor's 302
 * stays visible.
 */
package com.pelsabex.android.sdk.network;

import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.login.AppConfig;
import com.pelsabex.android.sdk.portal.PortalHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class NetworkChecker {

	/**
	 * Expected body of the NCSI file after trimming; any other body on a 200 is reported as "302"
	 * with that body.
	 */
	private static final String ncsiContent = "Samplenet NCSI";

	/**
	 * Connect and read timeouts in milliseconds, 15 s each, shared by fetchProbe and checkNcsi.
	 */
	private static int connectTimeout = 15000;

	private static int readTimeout = 15000;

	private static String[] probeHosts;

	static {
		// One host is picked at random per URL; one entry appears twice, so it is chosen with
		// probability 2 in 11.
		probeHosts = new String[] {

		"www.baidu.com", "www.weibo.com", "www.taobao.com", "www.qq.com",
				"www.tudou.com", "www.hao123.com", "www.sina.com.cn",
				"www.sohu.com", "www.163.com", "www.weibo.com", "www.360.cn"
		};
	}

	/**
	 * Path appended to the chosen host; an image content type in reply counts as real internet in
	 * fetchProbe.
	 */
	private static String probePath = "/favicon.ico";

	public static String buildProbeUrl() {
		String host;
		String probeUrl;

		// The Random is seeded with the current millisecond, so calls made in the same millisecond
		// pick the same host.
		host = probeHosts[(new Random(System.currentTimeMillis()))
				.nextInt(probeHosts.length)];
		probeUrl = (new StringBuilder("http://")).append(host)
				.append(probePath).append("?rnd=").append(Math.random())
				.toString();

		return probeUrl;
	}

	public static String buildRandomUrl() {
		String host;
		String probeUrl;

		host = probeHosts[(new Random(System.currentTimeMillis()))
				.nextInt(probeHosts.length)];
		probeUrl = (new StringBuilder("http://")).append(host).append("?rnd=")
				.append(Math.random()).toString();

		return probeUrl;
	}

	/**
	 * Classifies the reply. A 200 with an image type gives {"200",""}; any other 200 gives {"302",
	 * html read by HttpUtils}; a 302 gives {"302", Location}; other statuses and IOExceptions
	 * inside the try give {"-1",""}. URL parsing and openConnection sit outside the try, so their
	 * IOException reaches the caller.
	 */
	static String[] fetchProbe(String url, Map<String, String> headers)
			throws IOException {
		HttpURLConnection conn;

		URL probeUrl = new URL(url);
		conn = (HttpURLConnection) probeUrl.openConnection();
		try {

			// A non-null map fully replaces the default User-Agent, so callers must put their own
			// User-Agent in the map if they want one.
			if (headers != null) {
				String key;
				for (Iterator<String> localIterator = headers.keySet()
						.iterator(); localIterator.hasNext(); conn
						.setRequestProperty(key, headers.get(key))) {
					key = localIterator.next();
				}
			} else {
				conn.setRequestProperty("User-Agent",
						AppConfig.defaultUserAgent);
			}

			conn.setInstanceFollowRedirects(false);
			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			conn.setUseCaches(false);
			conn.setRequestProperty("connection", "close");
			conn.setRequestMethod("GET");

			int statusCode = conn.getResponseCode();

			String[] probeResult = null;

			if (statusCode == 200) {
				String contentType = conn.getContentType();
				Logger.info((new StringBuilder("hu contentType=")).append(
						contentType).toString());
				// A 200 that is not an image means something other than the real host answered,
				// such as a login page, so it is reported as an interception.
				boolean isImage = (PortalHelper.isBlank(contentType) == false)
						&& contentType.contains("image");
				if (isImage) {
					probeResult = (new String[] { "200", "" });
				} else {
					Map<String, String> map = HttpUtils
							.readResponse(conn);
					String responseText = map.get("html");
					probeResult = (new String[] { "302",
							responseText });
				}
			} else if (statusCode == 302) {
				String redirectURL = conn.getHeaderField("Location");
				probeResult = (new String[] { "302",
						redirectURL });
			} else {
				return new String[] { "-1", "" };
			}

			return probeResult;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every return path, including the early "-1" return for other statuses.
			if (conn != null)
				conn.disconnect();
		}

		return new String[] { "-1", "" };
	}

	/**
	 * Collects results in completion order, not submit order. The first "302" is returned at once;
	 * otherwise any "200" wins, else "-1". A task that throws is logged and contributes nothing.
	 * Example: completions -1, 200, -1 give {"200",""}; completions -1, 302 return the 302 before
	 * the third task ends.
	 */
	public static String[] checkMultiple() {
		int taskCount;
		ExecutorService executor;
		ExecutorCompletionService completionService;
		List futures;
		taskCount = 3;

		executor = Executors.newFixedThreadPool(taskCount);
		completionService = new ExecutorCompletionService(executor);

		futures = new ArrayList(taskCount);
		for (int i = 0; i < taskCount; i++) {
			ProbeCall taskRequest = new ProbeCall(i);

			Future future = completionService.submit(taskRequest);

			futures.add(future);
		}
		try {
			Set statusCodes;

			statusCodes = new HashSet();

			for (int i = 0; i < taskCount; i++) {
				String[] result;

				try {
					Future taskResult;
					taskResult = completionService.take();

					result = (String[]) taskResult.get();

					// One redirect decides the outcome even if other probes succeed, since
					// interception on any host indicates a portal.
					if (!"302".equals(result[0])) {
						statusCodes.add(result[0]);
					} else {
						return result;
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			if (statusCodes.contains("200")) {
				return new String[] { "200", "" };
			}
			return new String[] { "-1", "" };
		} finally {
			Iterator iterator;
			iterator = futures.iterator();
			do {
				if (iterator.hasNext() != true) {
					executor.shutdownNow();
					break;
				}
				Future future = (Future) iterator.next();
				future.cancel(true);
			} while (true);
		}
	}

	/**
	 * Fetches the NCSI file at a timestamped URL. A matching body gives "200", a different body
	 * gives "302" with the body, a 302 gives the Location, and anything else gives "-1".
	 * openConnection is outside the try, so its IOException propagates.
	 */
	public static String[] checkNcsi() throws IOException {

		HttpURLConnection request;

		ByteArrayOutputStream byteStream;
		InputStream is;
		String result;
		int statusCode;

		byteStream = null;
		is = null;

		String url;
		// The t= millisecond timestamp makes each request URL different.
		url = (new StringBuilder()).append("http://")
				.append("ping.samplenet.example").append("/").append("ncsi.txt")
				.append("?").append("t=").append(System.currentTimeMillis())
				.toString();

		Logger.debug((new StringBuilder()).append("network check").append(" -> ")
				.append(url).toString());
		request = (HttpURLConnection) (new URL(url)).openConnection();
		try {
			request.setInstanceFollowRedirects(false);
			request.setReadTimeout(readTimeout);
			request.setConnectTimeout(connectTimeout);
			request.setUseCaches(false);
			request.setRequestProperty("connection", "close");

			request.setRequestMethod("GET");
			byteStream = new ByteArrayOutputStream();

			is = request.getInputStream();
			// getInputStream was already called above and throws for statuses of 400 or more,
			// which ends in the catch and the "-1" result.
			statusCode = request.getResponseCode();
			String[] probeResult;
			if (statusCode == 200) {
				byte[] data = new byte[1024];
				int read;
				String body;
				// Copies the body in 1 KB chunks until read reports no more data.
				while ((read = is.read(data)) > 0) {
					byteStream.write(data, 0, read);
				}
				// Decoded with the platform default charset; the trim lets a trailing newline
				// still match ncsiContent.
				body = byteStream.toString();

				if (ncsiContent.equals(body.trim())) {
					probeResult = new String[] { "200", "" };
					return probeResult;
				} else {
					probeResult = new String[] { "302", body };
					return probeResult;
				}

			} else if (statusCode == 302) {
				result = request.getHeaderField("Location");
				probeResult = new String[] { "302",
						result };

				return probeResult;
			}
			// Reached only for statuses other than 200 and 302, which then fall through to the
			// "-1" result.
			byteStream.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (request != null)
				request.disconnect();
		}
		return new String[] { "-1", "" };

	}

}
