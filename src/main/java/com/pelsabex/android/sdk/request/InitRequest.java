/*
 * Registers the client with no extra parameters. On code 0 it saves the returned client id and
 * open udid to preferences, then sends 1510100; a nonzero code sends 1510101. After every reply,
 * including a parse error that sends no message, the shared initInProgress flag in AppState is set
 * back to false, so it never stays set once a response has been handled. The request never
 * retries.
 */
package com.pelsabex.android.sdk.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.pojo.InitResponse;
import com.pelsabex.android.sdk.service.account.WifiAccountService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelsabex.yiwifi.data.PreferenceStore;

/**
 * 初始化客户端
 * 
 */
public final class InitRequest extends BaseRequest2 {
	public InitRequest(Handler handler, HashMap params, Context context,
			WifiAccountService api) {
		super(handler, params, context, api);
	}

	@Override
	public final String getPath() {
		return WifiAccountService.initUrl;
	}

	@Override
	public final Map buildParams() {
		return null; // 不需要未定制的参数
	}

	@Override
	public final void onResponse(JSONObject responseJson) {
		try {
			InitResponse response = new InitResponse(responseJson);
			if (response.getCode() == 0) {
				PreferenceStore pref = new PreferenceStore(context);
				String clientId = response.data.getClientId();
				String openudid = response.data.getOpenudid();

				// The client id is stored under the prefDefault key and the open udid under
				// prefClientOpenUuid.
				pref.putString(PrefKeys.prefDefault, clientId);
				pref.putString(PrefKeys.prefClientOpenUuid, openudid);

				sendWhat(1510100);
			} else {
				sendWhat(1510101);
			}
		} catch (JSONException e) {
			// A parse failure is printed and logged, and no message is sent, but execution still
			// falls through to clear the flag.
			e.printStackTrace();
			Logger.info(e.toString());
		}
		// 清除初始化中标志
		AppState.get(context).initInProgress.set(false);
	}

	@Override
	public final void retry() {

	}
}
