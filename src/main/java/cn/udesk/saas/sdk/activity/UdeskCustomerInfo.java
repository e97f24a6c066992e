package cn.udesk.saas.sdk.activity;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import cn.udesk.event.UdeskEventBus;
import cn.udesk.http.api.UdeskHttpApi;

/**
 * The customer of this app: the nick name the host sets, the customer id the chat service gave,
 * and the IM account and upload token that login fetches for it.
 */
public class UdeskCustomerInfo {
	private static final String TAG = "UdeskCustomerInfo";
	private static UdeskCustomerInfo instance = new UdeskCustomerInfo();

	private String customerId;
	private String nickName;
	private String uploadToken;
	private String uploadDomain;
	private String imUserName;
	private String imPassword;
	private String imServer;
	private int imPort;
	private String imDomain;

	public static UdeskCustomerInfo getInstance() {
		return instance;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUploadToken() {
		return uploadToken;
	}

	/**
	 * The URL an uploaded file is served at is this prefix followed by its upload key.
	 */
	public String getUploadDomain() {
		return uploadDomain;
	}

	public String getImUserName() {
		return imUserName;
	}

	public String getImPassword() {
		return imPassword;
	}

	public String getImServer() {
		return imServer;
	}

	public int getImPort() {
		return imPort;
	}

	public String getImDomain() {
		return imDomain;
	}

	/**
	 * Fetches the customer's IM account and upload token, then fires imJsonEvent with the status:
	 * 0 when they came, 1 when not. Blocks, so it runs on a worker thread.
	 */
	public void login(Context context, String customerId) {
		// A nonzero status from the answer is fired as it is. 1 is fired only when no status could
		// be read.
		int status = 1;
		try {
			JSONObject json = new JSONObject(UdeskHttpApi.getIMInfo(customerId));
			status = json.getInt("status");
			if (status == 0) {
				JSONObject user = json.getJSONObject("user");
				imUserName = user.getString("username");
				imPassword = user.getString("password");
				imServer = user.getString("server");
				imPort = user.getInt("port");
				imDomain = user.getString("domain");
				// Without these keys, optString gives "" rather than null.
				uploadToken = user.optString("token");
				uploadDomain = user.optString("upload_domain");
			}
		} catch (Exception e) {
			Log.e(TAG, "login", e);
		}
		// Fired on the calling thread.
		UdeskEventBus.getInstance().imJsonEvent.fire(status);
	}
}
