/*
 * Fetches the current network session with the stored token. On code 0 it builds an Online record
 * from the reply, caches it in SessionStore and sends 1510050 with ssid, duration and remaining
 * duration in a Bundle. Code 1702 sends 1510051, a parse error sends 1510052, and any other
 * nonzero code sends nothing. The request never retries.
 */
package com.pelsabex.android.sdk.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.GetSessionResponse;
import com.pelsabex.android.sdk.pojo.Online;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.service.account.WifiAccountService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取网络会话
 * 
 */
public final class GetSessionRequest extends BaseRequest2 {
	public GetSessionRequest(Handler handler, HashMap params, Context context,
			WifiAccountService api) {
		super(handler, params, context, api);
	}

	@Override
	public final String getPath() {
		return WifiAccountService.getSessionUrl;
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
			GetSessionResponse sessionResponse = new GetSessionResponse(response);
			if (sessionResponse.getCode() == 0) {
				GetSessionResponse.Data data = sessionResponse
						.data;
				// 封装数据
				String sessionId = data.sessionId;
				String ssid = data.ssid;
				long accountId = data.accountId;
				String logoutUrl = data.logoutUrl;
				int duration = data.duration;
				int remainDuration = data.remainDuration;

				Online online = new Online();
				online.setSsid(ssid);
				online.setLogoutUrl(logoutUrl);
				online.sessionId = sessionId;
				// The start time below assumes duration and remainDuration are seconds, because
				// the difference is multiplied by 1000 before being subtracted from
				// elapsedRealtime milliseconds. Example: duration 3600 and remainDuration 3000
				// mean 600 s have been used, so clientElapsedRealtime = now − 600000.
				online.duration = duration;
				// 根据剩余时长推算会话开始时刻
				online.clientElapsedRealtime = SystemClock.elapsedRealtime()
						- (duration - remainDuration) * 1000;
				online.setAccountId(accountId);

				// 缓存session
				SessionStore.get(context).addOnline(online);

				// 通知请求者
				Message msg = new Message();
				msg.what = 1510050;

				Bundle b = new Bundle();
				b.putString("ssid", ssid);
				b.putInt("duration", duration);
				b.putInt("remainDuration", remainDuration);
				msg.setData(b);

				sendMessage(msg);
			} else {
				// Only code 1702 is reported. Other error codes send no message.
				if (1702 == sessionResponse.getCode()) {
					sendWhat(1510051);
				}
			}
		} catch (JSONException e) {
			// A session that cannot be read is reported as none.
			e.printStackTrace();
			sendWhat(1510052);
		}
	}

	/**
	 * Left empty, so a failed session fetch is never enqueued again.
	 */
	@Override
	public final void retry() {

	}
}
