/*
 * Renews the account with the stored token. On code 0 it updates the cached Online record for the
 * returned ssid, but only if that record's session id matches the one in the reply. The record's
 * duration is reset, and 1510040 carries ssid, the new duration and the remaining duration the
 * record then reports. A missing record or a session mismatch sends nothing; a nonzero code or a
 * parse error sends 1510041.
 */
package com.pelsabex.android.sdk.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.Online;
import com.pelsabex.android.sdk.pojo.RenewAccountResponse;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.service.account.WifiAccountService;
import com.pelsabex.android.sdk.service.account.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 续费请求
 * 
 */
public class RenewAccountRequest extends BaseRequest2 {
	public RenewAccountRequest(Handler handler, HashMap params,
			Context context, WifiAccountService api) {
		super(handler, params, context, api);
	}

	@Override
	public final String getPath() {
		return WifiAccountService.renewAccountUrl;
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
			RenewAccountResponse accountResponse = new RenewAccountResponse(
					response);
			if (accountResponse.getCode() == 0) {
				RenewAccountResponse.Data data = accountResponse
						.data;

				// 封装数据
				String ssid = data.ssid;
				int duration = data.duration;
				String sessionId = data.sessionId;

				Online online = SessionStore.get(context).getOnline(ssid);
				if (null != online) {
					// The cached id is compared with the reply's id through equals, so a null
					// sessionId in the reply counts as a mismatch and sends no message.
					if (online.getSessionId().equals(sessionId)) {
						// 重置网络会话时长
						online.setDuration(duration);
						// Read after setDuration, so the value is computed from the renewed
						// duration rather than the old one.
						int remainDuration = online.getRemainDuration();

						Message msg = new Message();
						msg.what = 1510040; // 续费成功

						Bundle b = new Bundle();
						b.putString("ssid", ssid);
						b.putInt("duration", duration);
						b.putInt("remainDuration", remainDuration);
						msg.setData(b);

						// 通知请求者，续费成功
						sendMessage(msg);
					}
				}
			} else {
				// 续费失败处理
				sendWhat(1510041);
			}
		} catch (JSONException e) {
			sendWhat(1510041);
			e.printStackTrace();
		}
	}

	@Override
	public final void retry() {
		// Enqueues again only while the count is 0 or 1, at most two retries, which is stricter
		// than the limit of 3 used by AckRequest.
		if (getRetryCount() < 2) {
			RequestQueue.enqueue(this);
		}
	}
}
