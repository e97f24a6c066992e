/*
 * Authenticates the app with no extra parameters. On code 0 it stores the returned token in the
 * shared AppState, where the token-carrying requests in this package read it in buildParams. When
 * the reply has a positive expiry, the token, the expiry and the local success time are also
 * written to preferences. Success sends 1510102; a nonzero code or a parse error sends 1510103.
 */
package com.pelsabex.android.sdk.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.AppAuthResponse;
import com.pelsabex.android.sdk.service.account.WifiAccountService;
import com.pelsabex.android.sdk.service.account.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelsabex.yiwifi.data.PreferenceStore;

/**
 * 验证APP接口
 * 
 */
public final class AppAuthRequest extends BaseRequest2 {
	public AppAuthRequest(Handler handler, HashMap params, Context context,
			WifiAccountService api) {
		super(handler, params, context, api);
	}

	@Override
	public final String getPath() {
		return WifiAccountService.appAuthUrl;
	}

	@Override
	public final Map buildParams() {
		return null; // 不需要特别参数
	}

	@Override
	public final void onResponse(JSONObject response) {
		try {
			AppAuthResponse cacheResponse = new AppAuthResponse(response);
			if (cacheResponse.getCode() == 0) {
				AppAuthResponse.Data data = cacheResponse.data;
				String rememberToken = data.rememberToken;
				long expires = data.expires;

				// The in-memory token is replaced even when expires is zero or negative; in that
				// case only the writes to preferences are skipped.
				AppState.get(context).token = rememberToken; // 刷新内容缓存

				if (expires > 0) {
					PreferenceStore pref = new PreferenceStore(context);
					pref.putString(PrefKeys.prefAppAuth, rememberToken);
					pref.putLong(PrefKeys.prefAppAuthExpireSec, expires);
					// System.currentTimeMillis() stores the wall-clock time of this success in
					// milliseconds.
					pref.putLong(PrefKeys.prefAppAuthSuccessTimestamp,
							System.currentTimeMillis());
				}
				sendWhat(1510102);
			} else {
				sendWhat(1510103);

			}
		} catch (JSONException e) {
			// A parse failure is reported as a failure.
			e.printStackTrace();
			sendWhat(1510103);
		}
	}

	@Override
	public final void retry() {
		// Enqueues itself again while the retry count is 0 to 3, the same bound AckRequest uses.
		if (getRetryCount() <= 3)
			RequestQueue.enqueue(this);
	}
}
