/*
 * Posts the stored token to the start-account path and sends message 1510030 when the response
 * code is 0. A nonzero code or a parse error sends nothing, so a listener on the handler only sees
 * success. While the retry count is 3 or less, the request enqueues itself again.
 */
package com.pelsabex.android.sdk.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.BaseResponse;
import com.pelsabex.android.sdk.service.account.WifiAccountService;
import com.pelsabex.android.sdk.service.account.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证成功确认
 * 
 */
public final class ConfirmRequest extends BaseRequest2 {
	public ConfirmRequest(Handler handler, HashMap params, Context context,
			WifiAccountService api) {
		super(handler, params, context, api);
	}

	@Override
	public final String getPath() {
		return WifiAccountService.startAccountUrl;
	}

	@Override
	public final Map buildParams() {
		Map params = new HashMap();
		params.put("token", AppState.get(context).token);

		return params;
	}

	@Override
	public final void onResponse(JSONObject response) {
		try {
			// Unlike AckRequest, this override does not call super.onResponse and reads the code
			// through BaseResponse.
			BaseResponse baseResponse = new BaseResponse(response);
			if (baseResponse.getCode() == 0) {
				sendWhat(1510030);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void retry() {
		// Same bound as AckRequest: a retry is enqueued for counts 0 through 3.
		if (getRetryCount() <= 3)
			RequestQueue.enqueue(this);
	}
}
