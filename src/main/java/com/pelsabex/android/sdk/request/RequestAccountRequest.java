/*
 * Requests an account with the stored token. On code 0 the parsed response is kept in
 * AppState.accountResponse and 1510020 is sent. Every other code, including 1102 and 1104, and any
 * parse error send 1510021. Retry enqueues the same object again while the count is below 2.
 */
package com.pelsabex.android.sdk.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.RequestAccountResponse;
import com.pelsabex.android.sdk.service.account.WifiAccountService;
import com.pelsabex.android.sdk.service.account.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证请求
 * 
 */
public class RequestAccountRequest extends BaseRequest2 {
	/**
	 * Takes the context as its first argument, unlike the other requests, and passes it to the
	 * base class as the context.
	 */
	public RequestAccountRequest(Context service, Handler handler,
			HashMap params, WifiAccountService api) {
		super(handler, params, service, api);
	}

	@Override
	public final String getPath() {
		return WifiAccountService.requestAccountUrl;
	}

	@Override
	public final Map buildParams() {
		Map params = new HashMap();
		params.put("token", AppState.get(context).token);
		return params;
	}

	@Override
	public final void onResponse(JSONObject responseJson) {
		try {
			RequestAccountResponse response = new RequestAccountResponse(
					responseJson);
			int code = response.getCode();
			if (code == 0) {
				AppState.get(context).accountResponse = response; // 刷新内容缓存
				sendWhat(1510020);
			} else if (code == 1102) {
				sendWhat(1510021);
			} else if (code == 1104) {
				sendWhat(1510021);
			} else {
				sendWhat(1510021);
			}
		} catch (JSONException e) {
			sendWhat(1510021);
			e.printStackTrace();
		}
	}

	@Override
	public final void retry() {
		// 最多尝试两次
		if (getRetryCount() < 2) {
			RequestQueue.enqueue(this);
		}
	}
}
