/*
 * Logs out the session for an SSID. WifiAccountService.stopAccount runs this task on the executor,
 * and the task first stops the heartbeat timer. With no stored Online record it sends message
 * 1510072 to the handler; otherwise it sends the session and account ids, stopType and local IP as
 * a LogoutRequest through sendRequest.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.Online;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.request.LogoutRequest;

import java.util.HashMap;

/** 
 * 关闭互联网的连接请求处理任务
 */
final class StopAccountTask implements Runnable {
	private WifiAccountService owner;
	private final String ssid;
	private final Handler handler;
	private final int stopType;

	StopAccountTask(WifiAccountService owner, final String ssid, final Handler handler, final int stopType) {
		this.owner = owner;
		this.ssid = ssid;
		this.handler = handler;
		this.stopType = stopType;
	}

	@Override
	public final void run() {
		// Heartbeats are stopped before the lookup, so the timer is cancelled even when there is
		// no session to log out.
		owner.stopHeartbeat();

		SessionStore sessionStore = SessionStore.get(WifiAccountService.appContext);
		Online online =  sessionStore.getOnline(ssid);

		if (online == null) {
			WifiAccountService.sendMessage(this.handler, 1510072);
		} else {
			HashMap<String, Object> logoutParams = new HashMap<String, Object>();
					
			logoutParams.put("openudid", WifiAccountService.getToken());
			logoutParams.put("ssid", ssid);
			logoutParams.put("sessionId", online.getSessionId());
			logoutParams.put("accountId", online.getAccountId());
			logoutParams.put("stopType", this.stopType);
			logoutParams.put("localIp", AppState.getLocalIp());
			LogoutRequest request = new LogoutRequest(this.handler, logoutParams, WifiAccountService.appContext, owner);
			// The SSID is also set on the request object itself, besides being in the params map.
			request.ssid = ssid;
			WifiAccountService.sendRequest(owner, request);
		}
	}

}
