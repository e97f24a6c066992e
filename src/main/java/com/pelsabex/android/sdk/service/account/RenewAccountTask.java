/*
 * Extends the online session for an SSID. WifiAccountService.renewAccount drops queued
 * RenewAccountRequests and then submits this task. The task looks up the SSID's Online record and
 * sends its sessionId, the renew type, a bounded duration and the local IP as a
 * RenewAccountRequest through sendRequest.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.Online;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.request.RenewAccountRequest;

import java.util.HashMap;

final class RenewAccountTask implements Runnable {
	private WifiAccountService owner;
	private final String ssid;
	private final int renewType;
	private final int duration;
	private final Handler handler;

	RenewAccountTask(WifiAccountService owner, final String ssid, final int renewType, final int duration, final Handler handler) {
		this.owner = owner;
		this.ssid = ssid;
		this.renewType = renewType;
		this.duration = duration;
		this.handler = handler;
	}

	@Override
	public final void run() {
		SessionStore sessionStore = SessionStore.get(WifiAccountService.appContext);
		Online online =  sessionStore.getOnline(ssid);
		// When no Online record is stored for the SSID, nothing is sent and this task gives the
		// handler no message.
		if (online != null) {
			HashMap<String, Object> onlineParams = new HashMap<String, Object>();
			
			onlineParams.put("openudid", WifiAccountService.getToken());
			onlineParams.put("ssid", ssid);
			onlineParams.put("sessionId", online.getSessionId());
			onlineParams.put("renewType", renewType);
			// 时长只接受30分钟到2小时，其余按30分钟
			if (duration <= 2 * 3600 && duration >= 30 * 60) {
				onlineParams.put("duration", duration);
			} else {
				onlineParams.put("duration", 30 * 60);
			}
			onlineParams.put("localIp", AppState.getLocalIp());
			
			RenewAccountRequest request = new RenewAccountRequest(handler, onlineParams, WifiAccountService.appContext, owner);
			WifiAccountService.sendRequest(owner, request);
		}
	}
}
