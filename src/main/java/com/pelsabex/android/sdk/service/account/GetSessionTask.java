/*
 * Asks the server for session information about an SSID. WifiAccountService.getSession runs this
 * task on the executor; it sends openudid, ssid and the local IP as a GetSessionRequest through
 * sendRequest.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.request.GetSessionRequest;

import java.util.HashMap;

final class GetSessionTask implements Runnable {
	private WifiAccountService owner;
	private final String ssid;
	private final Handler handler;

	GetSessionTask(WifiAccountService owner, final String ssid, final Handler handler) {
		this.owner = owner;
		this.ssid = ssid;
		this.handler = handler;
	}

	@Override
	public final void run() {
		HashMap<String, Object> sessionParams = new HashMap<String, Object>();
		
		sessionParams.put("openudid", WifiAccountService.getToken());
		sessionParams.put("ssid", this.ssid);
		// No SessionStore lookup is made first, so the request goes out even when no Online record
		// exists for the SSID.
		sessionParams.put("localIp", AppState.getLocalIp());
	
		GetSessionRequest request = new GetSessionRequest(handler, sessionParams, WifiAccountService.appContext, owner);
		WifiAccountService.sendRequest(owner, request);
	}
}
