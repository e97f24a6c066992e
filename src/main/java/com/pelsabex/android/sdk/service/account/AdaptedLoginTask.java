/*
 * Resolves the portal for an SSID and URL, then logs in through the protocol it returns, using the
 * given credentials. A failed resolve sends 530 and stops. Otherwise the login result and protocol
 * details are written to the shared AppState stateMap before any code is sent: 71 for done, 74 for
 * timeout, 73 for retry and 72 for anything else. Only a done result also saves the logout URL.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.login.LoginInfo;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.portal.PortalHelper;

// 登录
final class AdaptedLoginTask implements Runnable {
	
	private WlanService owner;

	private final String ssid;
	private final String url;
	private final String username;
	private final String password;
	private final Handler handler;
	
	AdaptedLoginTask(WlanService owner, String ssid, 
			String url, Handler handler, String username, String password) {
		this.owner = owner;
		this.ssid = ssid;
		this.url = url;
		this.handler = handler;
		this.username = username;
		this.password = password;
	}

	@Override
	public final void run() {
		LoginInfo loginInfo;
		// 读取当前归属地(结果未使用)
		WlanService.getCurrentLocation();
		loginInfo = PortalHelper.resolvePortal(WlanService.appContext, this.ssid, this.url);
		
		if (loginInfo.resultCode != LoginInfo.successCode) {
			Logger.error("protocol adapted failed:" + this.ssid + ", " + WlanService.getCurrentLocation() + ", loginInfo.code=" + loginInfo.resultCode);
			handler.sendEmptyMessage(530);
			return;
		}

		int result = loginInfo.protocol.login(this.username, this.password, WlanService.getCurrentLocation(), "auto");
		// All these entries are written before any message is sent, so a handler that reacts to 71
		// to 74 can already read them from stateMap.
		AppState.getInstance(WlanService.appContext).stateMap.put("ssid", this.ssid);
		// Status is stored as the decimal string of result, so readers must parse it back into a
		// number.
		AppState.getInstance(WlanService.appContext).stateMap.put("status", result + "");
		AppState.getInstance(WlanService.appContext).stateMap.put("opCode", loginInfo.protocol.getOpcode());
		AppState.getInstance(WlanService.appContext).stateMap.put("opReason", loginInfo.protocol.getOpReason());
		AppState.getInstance(WlanService.appContext).stateMap.put("wlanHost", loginInfo.protocol.getWlanHost());
		AppState.getInstance(WlanService.appContext).stateMap.put("extraInfo", loginInfo.protocol.getExtraInfo());
		AppState.getInstance(WlanService.appContext).stateMap.put("logoutUrl", loginInfo.protocol.getLogoutUrl());
		if (result == AppConstants.msgDone) {
			// On success, the protocol's logout URL is stored under this SSID's key, where
			// logout(String) reads it back.
			WlanService.store.putString(PrefKeys.prefLogoutUrlPrefix + this.ssid, loginInfo.protocol.getLogoutUrl());
			if (handler != null) {
				handler.sendEmptyMessage(71);
			}
		} else if (result == AppConstants.msgTimeout) {
			if (handler != null) {
				handler.sendEmptyMessage(74);
			}
		} else if (result == AppConstants.msgRetry) {
			if (handler != null) {
				handler.sendEmptyMessage(73);
			}
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(72);
			}
		}
	}

}
