/*
 * Registers the device with the server. WifiAccountService.init submits this task only when no
 * token is saved and no other init is running. The task collects device identifiers and
 * URL-encoded brand, model, OS version and operator strings, sends them as an InitRequest through
 * sendRequest, and then clears the initInProgress flag that init set.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Build;
import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.request.InitRequest;
import com.pelsabex.yiwifi.util.DeviceUtils;
import com.pelsabex.yiwifi.util.WifiConnector;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/** 
 * 设备初始化任务
 */
final class InitTask implements Runnable {
	private WifiAccountService owner;
	private final Handler handler;

	InitTask(WifiAccountService owner, final Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public final void run() {
		HashMap<String, Object> initParams = new HashMap<String, Object>();
		String macAddress = new WifiConnector(WifiAccountService.appContext).getMacAddress();
		String brand = "";
		String model = "";
		String osVersion = "";
		String operator = "";
		// If encoding throws partway, every field not yet encoded stays an empty string and is
		// still sent.
		try {
			brand = java.net.URLEncoder.encode(Build.BRAND, "UTF-8");
			model = java.net.URLEncoder.encode(Build.MODEL, "UTF-8");
			osVersion = java.net.URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
			operator = java.net.URLEncoder.encode( DeviceUtils.getSimOperatorName(WifiAccountService.appContext), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		initParams.put("imei", WifiAccountService.deviceId);
		initParams.put("imsi", WifiAccountService.subscriberId);
		initParams.put("Mac", macAddress);
		initParams.put("brand", brand);
		initParams.put("model", model);
		initParams.put("osVersion", osVersion);
		initParams.put("operator", operator);

		InitRequest request = new InitRequest(handler, initParams, WifiAccountService.appContext, owner);
		// sendRequest blocks until the reply has been handled, so the flag cleared below stays set
		// for the whole exchange, and an init call made during that time returns without sending.
		WifiAccountService.sendRequest(owner, request);
		
		// 请求结束，释放标示
		AppState.get(WifiAccountService.appContext).initInProgress.set(false);
	}
}
