package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.login.LoginInfo;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.portal.PortalHelper;

// 后台认证
public final class LoginTask implements Runnable {
	
	private WlanService owner;
	
	private final String ssid;
	private final String username;
	private final String password;
	private final String extra1;
	private final String extra2;
	private final Handler handler;
	
	LoginTask(WlanService owner, String accountName, String authType, String refer, Handler handler, String cmccDuration, String portalDuration) {
		this.owner = owner;
		this.ssid = accountName;
		this.username = authType;
		this.password = refer;
		this.handler = handler;
		this.extra1 = cmccDuration;
		this.extra2 = portalDuration;
	}

	@Override
	public final void run() {
		LoginInfo wapper;
		try {
			wapper = PortalHelper.resolvePortal(WlanService.appContext, ssid, password);
			
			// On a resolve failure, the code and the refer argument are stored as opCode and
			// opReason, and 530 is sent.
			if (wapper.resultCode != LoginInfo.successCode) {
				AppState.getInstance(WlanService.appContext).stateMap.put("opCode", wapper.resultCode + "");
				AppState.getInstance(WlanService.appContext).stateMap.put("opReason", password);
				handler.sendEmptyMessage(530);
				return;
			}
			
			int result = this.owner.performLogin(ssid, wapper, extra1, extra2);
			// Maps performLogin results to messages: done sends 60, timeout sends 68, retry sends
			// 69, anything else sends 70.
			if (result == AppConstants.msgDone) {
				if (handler != null) {
					handler.sendEmptyMessage(60);
				}
			} else if (result == AppConstants.msgTimeout) {
				if (handler != null) {
					handler.sendEmptyMessage(68);
				}
			} else if (result == AppConstants.msgRetry) {
				if (handler != null) {
					handler.sendEmptyMessage(69);
				}
			} else {
				// On generic failure, opCode is set to "-1" only if nothing has already recorded
				// one.
				if (PortalHelper.isBlank((String) AppState.getInstance(WlanService.appContext).stateMap.get("opCode"))) {
					AppState.getInstance(WlanService.appContext).stateMap.put("opCode", "-1");
				}
				
				if (handler != null) {
					handler.sendEmptyMessage(70);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(70);
		}
	}

}
