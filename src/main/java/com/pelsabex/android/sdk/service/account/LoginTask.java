/*
 * Background portal login. It resolves the portal for the SSID and URL, then hands the login to
 * the owner's performLogin and maps the result to a handler message: 60 for done, 68 for timeout,
 * 69 for retry and 70 otherwise. An exception thrown anywhere in the attempt also sends 70.
 */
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
	private final String province;
	private final String url;
	private final String username;
	private final String password;
	private final Handler handler;
	
	LoginTask(WlanService owner, String ssid, String province, String url, Handler handler, String username, String password) {
		this.owner = owner;
		this.ssid = ssid;
		this.province = province;
		this.url = url;
		this.handler = handler;
		this.username = username;
		this.password = password;
	}

	@Override
	public final void run() {
		LoginInfo loginInfo;
		try {
			loginInfo = PortalHelper.resolvePortal(WlanService.appContext, ssid, url);
			
			// On a resolve failure, the code and the url are stored as opCode and opReason, and
			// 530 is sent.
			if (loginInfo.resultCode != LoginInfo.successCode) {
				AppState.getInstance(WlanService.appContext).stateMap.put("opCode", loginInfo.resultCode + "");
				AppState.getInstance(WlanService.appContext).stateMap.put("opReason", url);
				handler.sendEmptyMessage(530);
				return;
			}
			
			// This task itself writes stateMap only on a resolve failure or when opCode is blank
			// after a failed login.
			int result = this.owner.performLogin(ssid, loginInfo, username, password);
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
				// After a failed login, opCode is forced to "-1" only when it is blank, so a code
				// already recorded is kept.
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
