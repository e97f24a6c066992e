/*
 * Sends one heartbeat for the SSID the device is on now. HeartbeatTimerTask triggers it through
 * WifiAccountService.heartbeat. The task reads the SSID from the owner's connectionChecker, finds
 * that SSID's Online record in SessionStore, and posts its sessionId as a HeartBeatRequest via
 * sendRequest.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.Online;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.request.HeartBeatRequest;

import java.util.HashMap;

/** 
 * 心跳请求任务
 */
final class HeartbeatTask implements Runnable {
	private WifiAccountService owner;
	private final Handler handler;

	HeartbeatTask(WifiAccountService owner, final Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
		
			String currentSsid = owner.connectionChecker.getCurrentSsid();
			SessionStore sessionStore = SessionStore.get(WifiAccountService.appContext);
			Online online =  sessionStore.getOnline(currentSsid);
			 
			// Without a stored Online session for the current SSID, this tick sends nothing.
			if (online != null) {
				HashMap<String, Object> heartbeatParams = new HashMap<String, Object>();
				
				heartbeatParams.put("openudid", WifiAccountService.getToken());
				heartbeatParams.put("ssid", currentSsid);
				heartbeatParams.put("sessionId", online.getSessionId());
				heartbeatParams.put("localIp", AppState.getLocalIp());
				HeartBeatRequest request = new HeartBeatRequest(handler, heartbeatParams, WifiAccountService.appContext, owner);
				WifiAccountService.sendRequest(owner, request);
			}
		} catch (Exception e) {
			// Any exception from the lookup or the sending is printed and dropped, and the next
			// timer tick submits a fresh task.
			e.printStackTrace();
		}
	}
}
