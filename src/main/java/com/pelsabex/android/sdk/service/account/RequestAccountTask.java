/*
 * Asks the server for an account for an SSID. WifiAccountService.requestAccount submits this task
 * only once a token exists, and sets requestAccountInProgress before doing so. The task sends
 * token, SSID, request type, location, user id and a fixed duration as a RequestAccountRequest
 * through sendRequest, and then clears the flag.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.request.RequestAccountRequest;

import java.util.HashMap;

/** 
 * 请求认证链接的任务
 */
final class RequestAccountTask implements Runnable {
	private WifiAccountService owner;
	private final String ssid;
	private final int requestType;
	private final Handler handler;

	RequestAccountTask(WifiAccountService owner, final String ssid, final int requestType, final Handler handler) {
		this.owner = owner;
		this.ssid = ssid;
		this.requestType = requestType;
		this.handler = handler;
	}

	@Override
	public final void run() {
		HashMap<String, Object> accountParams = new HashMap<String, Object>();
		
		accountParams.put("openudid", WifiAccountService.getToken());
		accountParams.put("ssid", this.ssid);
		accountParams.put("requestType", this.requestType);
		accountParams.put("province", WifiAccountService.getCurrentLocation());
		accountParams.put("cityCode", WifiAccountService.getCmccLocationName());
		// The requested duration is always 1800 seconds, unlike RenewAccountTask, which takes it
		// from the caller.
		accountParams.put("duration", 30 * 60);
		accountParams.put("snuid", WifiAccountService.getCurrentUserId());
		

		RequestAccountRequest request = new RequestAccountRequest(WifiAccountService.appContext, handler, accountParams, owner);
		// sendRequest returns only after the reply has been handled, so the flag below stays set
		// for the whole exchange.
		WifiAccountService.sendRequest(owner, request);

		// 请求结束，释放标示
		AppState.get(WifiAccountService.appContext).requestAccountInProgress.set(false);
	}
}
