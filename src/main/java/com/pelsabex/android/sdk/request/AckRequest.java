/*
 * Posts the stored token to the release-account path and sends message 1510022 to the handler when
 * the response code is 0. A nonzero code or a parse error sends no message, so the caller only
 * ever hears about success.
 */
package com.pelsabex.android.sdk.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.service.account.WifiAccountService;
import com.pelsabex.android.sdk.service.account.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回执请求
 */
public final class AckRequest extends BaseRequest2 {
	public AckRequest(Handler handler, HashMap params, Context context,
			WifiAccountService api) {
		super(handler, params, context, api);
	}

	@Override
	public final String getPath() {
		return WifiAccountService.releaseAccountUrl;
	}

	@Override
	public final Map buildParams() {
		Map params = new HashMap();
		params.put("token", AppState.get(context).token);
		return params;
	}

	@Override
	public final void onResponse(JSONObject response) {
		// Calls the base hook first; in BaseRequest2 that hook is empty.
		super.onResponse(response);

		try {
			if (response.getInt("code") == 0) {
				sendWhat(1510022);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void retry() {
		// Re-enqueues this same object while getRetryCount() is 3 or less. Once the count reaches
		// 4, the request is dropped.
		if (getRetryCount() <= 3)
			RequestQueue.enqueue(this);
	}
}
