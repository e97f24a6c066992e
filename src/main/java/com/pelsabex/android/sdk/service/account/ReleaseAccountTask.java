/*
 * Reports the release of the account held in AppState.accountResponse.
 * WifiAccountService.releaseAccount runs this task on the executor. The task combines the
 * account's ssid, sessionId and accountId with location data, the releaseCode, and the portal and
 * op values from AppState.stateMap, then sends them as an AckRequest through sendRequest. Nothing
 * happens when no account response is stored.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.RequestAccountResponse;
import com.pelsabex.android.sdk.request.AckRequest;

import java.util.HashMap;

/** 
 * 释放账号任务
 */
final class ReleaseAccountTask implements Runnable {
	private WifiAccountService owner;
	private final int releaseCode;
	private final Handler handler;

	ReleaseAccountTask(WifiAccountService owner, final int releaseCode, final Handler handler) {
		this.owner = owner;
		this.releaseCode = releaseCode;
		this.handler = handler;
	}

	@Override
	public final void run() {
		RequestAccountResponse requestAccountResponse = AppState.get(WifiAccountService.appContext).accountResponse;

		if (requestAccountResponse != null) {
			HashMap<String, Object> reportStatus = AppState.get(WifiAccountService.appContext).stateMap;
			HashMap<String, Object> ackParams = new HashMap<String, Object>();
			String portalUrl = null;
			String portalIp = null;
			ackParams.put("openudid", WifiAccountService.getToken());
			ackParams.put("ssid", requestAccountResponse.data.ssid);
			ackParams.put("sessionId", requestAccountResponse.data.sessionId);
			ackParams.put("accountId", requestAccountResponse.data.accountId);
			ackParams.put("province", WifiAccountService.getCurrentLocation());
			ackParams.put("cityCode", WifiAccountService.getCmccLocationName());
			ackParams.put("releaseCode", this.releaseCode);
			// portalUrl and portalIp are optional: when a stateMap entry is missing, its key is
			// left out of the request.
			portalUrl = (String)reportStatus.get("portalUrl");
			portalIp = (String)reportStatus.get("portalIp");
			if ( portalUrl != null) {
				ackParams.put("portalUrl", portalUrl);
			}
			if (portalIp !=  null) {
				ackParams.put("portalIp", portalIp);
			}
			// opCode must be in stateMap as a String of digits, so "12" is sent as 12; a missing
			// or non-numeric value makes Integer.valueOf throw, and the task ends before anything
			// is sent.
			ackParams.put("opCode", Integer.valueOf((String)reportStatus.get("opCode")));
			ackParams.put("opReason", reportStatus.get("opReason"));
			
			// When releaseCode equals releaseCodeLogout, the stored account response is cleared before
			// sending, so later releases do nothing.
			if (releaseCode == AppConstants.releaseCodeLogout) {
				AppState.get(WifiAccountService.appContext).accountResponse = null;
			}

			AckRequest request = new AckRequest(handler, ackParams, WifiAccountService.appContext, owner);
			WifiAccountService.sendRequest(owner, request);
		}
	}
}
