/*
 * Posts the stored token to the stop-account path. Whenever a response arrives, it removes the
 * cached session for ssid from SessionStore before looking at the code. Messages are sent only
 * when the retry count is exactly 1: 1510070 for code 0, and 1510071 for any other code or a parse
 * error. At count 1, retry() sends 1510073 and enqueues the same request again.
 */
package com.pelsabex.android.sdk.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.BaseResponse;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.service.account.WifiAccountService;
import com.pelsabex.android.sdk.service.account.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * logout
 * 
 */
public final class LogoutRequest extends BaseRequest2 {
	/**
	 * Not set by the constructor. While it is null, responses remove no cached session.
	 */
	public String ssid = null;

	public LogoutRequest(Handler handler, HashMap params, Context context,
			WifiAccountService api) {
		super(handler, params, context, api);
	}

	@Override
	public final String getPath() {
		return WifiAccountService.stopAccountUrl;
	}

	@Override
	public final Map buildParams() {
		Map params = new HashMap();
		params.put("token", AppState.get(context).token);

		return params;
	}

	@Override
	public final void onResponse(JSONObject response) {
		if (null != ssid)
			SessionStore.get(context).removeOnline(ssid);

		// retryCount 为 1
		if (getRetryCount() == 1) {
			try {
				BaseResponse baseResponse = new BaseResponse(response);
				if (baseResponse.getCode() == 0)
					sendWhat(1510070);
				else
					sendWhat(1510071);
			} catch (JSONException e) {
				sendWhat(1510071);
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void retry() {
		if (getRetryCount() == 1) {
			sendWhat(1510073);
			RequestQueue.enqueue(this);
		}
	}

	// 设置retryCount值
	@Override
	public final void incrementRetry() {
		super.incrementRetry();
	}
}
