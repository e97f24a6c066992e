/*
 * Turns bind-login outcomes, posted as Message codes, into reports and user feedback. Final
 * branches take ssid, opCode, opReason and logoutUrl from the shared AppState stateMap and send
 * them through wifiSdk.sendBindResult. They then call the optional loginListener and show a status
 * message. Code 73 retries authenticate while loginAttempts is under maxLoginAttempts, and codes
 * 90 and 100 retry loginInBackground on authHandler while checkCount is under maxCheckAttempts and
 * Wi-Fi is up. All state lives on the service and the AppState singleton.
 */
package com.pelsabex.android.sdk.service;

import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;

import java.util.HashMap;

/**
 * 绑定登录事件处理
 *
 */
final class BindLoginHandler extends Handler {

	/**
	 * API服务类
	 */
	private PelsaBexService service;
	
	/**
	 * 构造函数
	 * @param service API服务类
	 */
	BindLoginHandler(PelsaBexService service) {
		
		this.service = service;
	}

	/**
	 * 处理事件
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {

		Logger.debug("mBindLoginHandler: " + msg.what);
		// params is the map held by AppState itself, so it shows whatever earlier steps stored; an
		// absent key reads as null and is passed on as null.
		HashMap<String, String> params = AppState.getInstance(this.service.context).stateMap;
		if (msg.what == 71) {
			// Success clears accountResponse but, unlike code 72, leaves connections as they are.
			AppState.getInstance(this.service.context).accountResponse = null;
			// 更新连接配置
			this.service.wifiSdk.sendBindResult(service.bindReportUrl
					, params.get("ssid")
					, params.get("opCode")
					, params.get("opReason")
					, params.get("logoutUrl"));
			if (this.service.loginListener != null) {
				this.service.loginListener.onBindSuccess();
			}
			this.service.showMessage(11, "恭喜您VIP绑定登录成功！");
		} else if (msg.what == 72) {
			AppState.getInstance(this.service.context).accountResponse = null;
			// Failure re-enables connections through connectionHelper before reporting.
			this.service.connectionHelper.enableAll();
			this.service.wifiSdk.sendBindResult(service.bindReportUrl
					, params.get("ssid")
					, params.get("opCode")
					, params.get("opReason")
					, params.get("logoutUrl"));
			if (this.service.loginListener != null) {
				this.service.loginListener.onBindFailed();
			}
			this.service.showMessage(25
					, "绑定登录失败，请重试！错误代码：" + params.get("opCode"));
		} else if (msg.what == 73) {
			// 登录失败，检查是否需要重新登录
			if (AppState.getInstance(this.service.context).loginAttempts < AppConstants.maxLoginAttempts) {
				// Example: with maxLoginAttempts 3 and loginAttempts 2, authenticate runs again;
				// at 3 the else branch reports failure instead.
				this.service.authenticate();
				this.service.showMessage(25, "网络不给力，正在尝试重新登录...");
			} else {
				AppState.getInstance(this.service.context).accountResponse = null;
				this.service.connectionHelper.enableAll();
				// Once retries are used up, the stored opReason and logoutUrl are replaced by a
				// fixed reason and an empty string.
				this.service.wifiSdk.sendBindResult(service.bindReportUrl
						, params.get("ssid")
						, params.get("opCode")
						, "登录过程异常中断"
						, "");
				if (this.service.loginListener != null) {
					this.service.loginListener.onBindFailed();
				}
				this.service.showMessage(25
						, "绑定登录失败，请重试！错误代码：" + params.get("opCode"));
			}
		} else if (msg.what == 74) {
			// 认证
			AppState.getInstance(this.service.context).accountResponse = null;
			if (this.service.wifiSdk.isWifiConnected()) {
				// Resetting checkCount to 1 lets codes 90 and 100 count background-login retries
				// from this start.
				AppState.getInstance(this.service.context).checkCount = 1;
				service.wifiSdk.loginInBackground(this.service.authHandler);
			}
		} else if (msg.what == 80) {
			// Code 80 reports fixed code 0 with reason http 200 and does not clear
			// accountResponse.
			this.service.wifiSdk.sendBindResult(service.bindReportUrl
					, params.get("ssid")
					, "0"
					, "http 200"
					, "");
			if (this.service.loginListener != null) {
				this.service.loginListener.onBindSuccess();
			}
			this.service.showMessage(11, "恭喜您VIP绑定登录成功！");
		} else if (msg.what == 90 || msg.what == 100) {
			// Example: with maxCheckAttempts 3, checkCount goes 1 to 2 to 3 across retries, then
			// the else branch reports failure with code 1200; a dropped Wi-Fi connection goes
			// straight to failure.
			if (AppState.getInstance(this.service.context).checkCount < AppConstants.maxCheckAttempts 
					&& this.service.wifiSdk.isWifiConnected()) {
				AppState.getInstance(this.service.context).checkCount++;
				this.service.wifiSdk.loginInBackground(this.service.authHandler);
			} else {
				// 更新连接配置
				if (this.service.wifiSdk.isWifiConnected()) {
					this.service.connectionHelper.enableAll();
				}
				this.service.wifiSdk.sendBindResult(service.bindReportUrl
						, params.get("ssid")
						, "1200"
						, params.get("opReason")
						, "");
				if (this.service.loginListener != null) {
					this.service.loginListener.onBindFailed();
				}
				this.service.showMessage(25
						, "绑定登录失败，请重试！错误代码：1200");
			}
		} else if (msg.what == 530) {
			// Code 530 reports fixed code -104 and tells the user the current hotspot is not
			// supported.
			AppState.getInstance(this.service.context).accountResponse = null;
			this.service.connectionHelper.enableAll();
			// 提示绑定登录失败
			this.service.wifiSdk.sendBindResult(service.bindReportUrl
					, params.get("ssid")
					, "-104"
					, "登录协议未找到"
					, "");
			if (this.service.loginListener != null) {
				this.service.loginListener.onBindFailed();
			}
			this.service.showMessage(25
					, "系统不支持当前连接的热点");
		}
	}
}
