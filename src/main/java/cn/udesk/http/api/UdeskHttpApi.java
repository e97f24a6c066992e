package cn.udesk.http.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import cn.udesk.event.UdeskEventBus;
import cn.udesk.saas.sdk.UdeskConstants;
import cn.udesk.saas.sdk.UdeskSetting;

/**
 * The chat service's API at https://<UdeskSetting domain>/api/v1/: create a customer, the
 * customer's IM info, the agent for the customer, the customer's device info. Requests are form
 * encoded, answers are JSON. Every call blocks, so callers run them on worker threads.
 */
public class UdeskHttpApi {
	private static final String TAG = "UdeskHttpApi";

	private static String url(String path) {
		return "https://" + UdeskSetting.getInstance().getDomain() + "/api/v1/" + path;
	}

	/**
	 * Creates a customer from the info (nick_name, ...) and the optional email, cellphone and
	 * description; when notify is set, fires customersJsonEvent with the new id, or "" when none
	 * came.
	 */
	public static void createCustomer(Context context, String email, HashMap<String, String> info,
			String cellphone, String description, boolean notify) {
		// A copy, so the caller's map is left as it was. The three optional fields overwrite
		// same-named keys in info; null ones are then left out by request.
		HashMap<String, String> form = new HashMap<String, String>(info);
		form.put("email", email);
		form.put("cellphone", cellphone);
		form.put("description", description);
		// Stays "" when the request fails or the status is not 0, so listeners never get null.
		String customerId = "";
		try {
			JSONObject json = new JSONObject(request("POST", url("customers"), form));
			if (json.getInt("status") == 0) {
				customerId = json.getJSONObject("customer").getString("id");
			}
		} catch (Exception e) {
			Log.e(TAG, "createCustomer", e);
		}
		if (notify) {
			UdeskEventBus.getInstance().customersJsonEvent.fire(customerId);
		}
	}

	public static String getIMInfo(String customerId) throws IOException {
		return request("GET", url("customers/" + customerId + "/im"), null);
	}

	/**
	 * Fires agentJsonEvent once: with the answer's result code (2000 agent assigned, 2001 queued,
	 * 2002 no agent online) and the answer, or with 1 when there was no answer.
	 */
	public static void getAgent(String customerId) {
		// When only the parsing fails, listeners get code 1 together with the body. When the
		// request fails, they get code 1 and null.
		int code = 1;
		String response = null;
		try {
			response = request("GET", url("customers/" + customerId + "/agent"), null);
			code = new JSONObject(response).getJSONObject("result").getInt("code");
		} catch (Exception e) {
			Log.e(TAG, "getAgent", e);
		}
		UdeskEventBus.getInstance().agentJsonEvent.fire(code, response);
	}

	/**
	 * False on any failure and on any status other than 0.
	 */
	public static boolean uploadDeviceInfo(String customerId, HashMap<String, String> info) {
		try {
			JSONObject json = new JSONObject(request("POST", url("customers/" + customerId + "/device"), info));
			return json.getInt("status") == 0;
		} catch (Exception e) {
			Log.e(TAG, "uploadDeviceInfo", e);
			return false;
		}
	}

	/**
	 * Sends the form (null values left out) and returns the answer's body; an answer other than
	 * 200 throws.
	 */
	private static String request(String method, String url, HashMap<String, String> form) throws IOException {
		if (UdeskConstants.isDebugMode) {
			Log.w(TAG, method + " " + url);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Each wait is capped at 15 s: the connect, and each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if (form != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> entry : form.entrySet()) {
					// Example: {nick_name="a b", email=null} is sent as "nick_name=a+b". A null
					// field is left out rather than sent empty.
					if (entry.getValue() == null)
						continue;
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
				// Only a request with a form sends a body, so a GET with null sends none.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any code but 200 throws, 201 and 204 included. Callers then treat it like a network
			// failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(method + " " + url + ": " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// Always decoded as UTF-8, whatever charset the answer names.
			return bytes.toString("UTF-8");
		} finally {
			// Runs on the error paths as well.
			conn.disconnect();
		}
	}
}
