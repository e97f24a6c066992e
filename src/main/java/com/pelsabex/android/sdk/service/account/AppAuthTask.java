/*
 * Builds the app authentication parameters on an executor thread and passes them as an
 * AppAuthRequest to WifiAccountService.sendRequest, which delivers the outcome to the given
 * handler.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.request.AppAuthRequest;

import java.util.HashMap;

/** 
 * app鉴权任务
 */
final class AppAuthTask implements Runnable {
	private WifiAccountService owner;
	private final int authType;
	private final Handler handler;

	AppAuthTask(WifiAccountService owner, int authType, final Handler handler) {
		this.owner = owner;
		this.authType = authType;
		this.handler = handler;
	}

	@Override
	public final void run() {
		HashMap<String, Object> initParams = new HashMap<String, Object>();
		
		initParams.put("openudid", WifiAccountService.getToken());
		initParams.put("authType", this.authType);
		initParams.put("packageName", WifiAccountService.appContext.getPackageName());
		// The checksum is PortalHelper.signWithAppId applied to the same token that is sent as
		// openudid.
		initParams.put("checksum", PortalHelper.signWithAppId(WifiAccountService.appContext, WifiAccountService.getToken()));

		AppAuthRequest request = new AppAuthRequest(handler, initParams, WifiAccountService.appContext, owner);
		WifiAccountService.sendRequest(owner, request);
	}
}
