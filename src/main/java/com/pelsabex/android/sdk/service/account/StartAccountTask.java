/*
 * Confirms that the connection for an SSID has started. WifiAccountService.startAccount runs this
 * task on the executor. The task reads the SSID's Online record from SessionStore and sends its
 * session, account, auth method, logout URL, op values and extra info, together with token, user
 * id, location, startType and local IP, as a ConfirmRequest through sendRequest.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.Online;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.request.ConfirmRequest;

import java.util.HashMap;

final class StartAccountTask implements Runnable {
	private WifiAccountService owner;
	private final String ssid;
	private final int startType;
	private final Handler handler;

	StartAccountTask(WifiAccountService owner, final String ssid, final int startType, final Handler handler) {
		this.owner = owner;
		this.ssid = ssid;
		this.startType = startType;
		this.handler = handler;
	}

	@Override
	public final void run() {
		SessionStore sessionStore = SessionStore.get(WifiAccountService.appContext);
		Online online =  sessionStore.getOnline(ssid);

		// When no Online record is stored for the SSID, the task returns without sending anything
		// or notifying the handler.
		if (online != null) {
			HashMap<String, Object> confirmParams = new HashMap<String, Object>();
			
			confirmParams.put("openudid", WifiAccountService.getToken());
			confirmParams.put("ssid", ssid);
			confirmParams.put("sessionId", online.getSessionId());
			confirmParams.put("snuid", WifiAccountService.getCurrentUserId());
			confirmParams.put("accountId", online.getAccountId());
			confirmParams.put("province", WifiAccountService.getCurrentLocation());
			confirmParams.put("cityCode", WifiAccountService.getCmccLocationName());
			confirmParams.put("startType", startType);
			confirmParams.put("authMethod", online.getAuthMethod());
			confirmParams.put("logoutUrl", online.getLogoutUrl());
			confirmParams.put("opCode", online.getOpCode());
			confirmParams.put("opReason", online.getOpReason());
			// The Online record's extra info is sent under the key packageInfo.
			confirmParams.put("packageInfo", online.getExtraInfo());
			confirmParams.put("localIp", AppState.getLocalIp());
		
			ConfirmRequest request = new ConfirmRequest(handler, confirmParams, WifiAccountService.appContext, owner);
			WifiAccountService.sendRequest(owner, request);
		}
	}
}
