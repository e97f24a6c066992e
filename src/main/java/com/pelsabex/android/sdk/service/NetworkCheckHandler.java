/*
 * Steers repeated network checks: each check is started by wifiSdk.startNetworkCheck after a 2000
 * ms delay and reports back to the service's requestHandler, and the codes here decide whether to
 * check again. checkCount in the AppState singleton is the shared counter: code 1 resets it to 1,
 * and codes 90 and 80 raise it until maxCheckAttempts. Code 100 saves the portal login url and
 * starts authentication for supported SSIDs, and code 80 does session handling only on its first
 * pass.
 */
package com.pelsabex.android.sdk.service;

import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.pojo.Online;

/**
 * 网络检测消息处理
 *
 */
final class NetworkCheckHandler extends Handler {

	/**
	 * 服务实例
	 */
	private PelsaBexService service;
	
	/**
	 * 构造函数
	 * @param service API服务类
	 */
	NetworkCheckHandler(PelsaBexService service) {
		
		this.service = service;
	}

	/**
	 * 处理事件
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {

		int messageId = msg.what;

		if (messageId == 1) {
			// Resetting to 1 restarts the retry budget that codes 90 and 80 count against.
			AppState.getInstance(this.service.context).checkCount = 1;
			// 短暂延时后再次测试是否需要认证
			if (service.wifiSdk.isWifiConnected()) {
				Logger.debug("Start network check time " + AppState.getInstance(this.service.context).checkCount);
				service.wifiSdk.startNetworkCheck(2000L,
						service.requestHandler, new boolean[]{true});
				this.service.showMessage(6, "第"
					+ AppState.getInstance(this.service.context).checkCount + "次重新检测网络...");
			}
		} else if (messageId == 90) {
			if (AppState.getInstance(this.service.context).checkCount < AppConstants.maxCheckAttempts) {
				// The count rises even when Wi-Fi is down and no check starts, so a disconnection
				// still uses up attempts.
				AppState.getInstance(this.service.context).checkCount++;
				Logger.debug("Start network check time " + AppState.getInstance(this.service.context).checkCount);
				if (service.wifiSdk.isWifiConnected()) {
					service.wifiSdk.startNetworkCheck(2000L,
							service.requestHandler, new boolean[]{true});
					this.service.showMessage(6, "第"
							+ AppState.getInstance(this.service.context).checkCount + "次重新检测网络...");
				}
			} else {
				this.service.showMessage(6, "当前连接的网络可能发生故障");
			}
		} else if (messageId == 100) {
			this.service.showMessage(7, "当前连接的网络需要登录，请断开重连");
			String ssid = this.service.wifiSdk.getWifiSsid();
			if (!"".equals(ssid) && this.service.wifiSdk.isSupported(ssid)) {
				// Clearing loginAttempts gives authenticate a full set of retries for this portal.
				AppState.getInstance(this.service.context).loginAttempts = 0;
				String url = msg.getData().getString("url");
				// If the bundle has no url entry, getString yields null and null is stored.
				this.service.prefs.putString(PrefKeys.prefAuthLoginUrl, url);
				this.service.authenticate();
			}
		} else if (messageId == 80) {
			// Only the first successful check restores the session: with no saved Online profile
			// getSession is asked to rebuild it, otherwise the remaining duration is announced and
			// monitoring starts.
			if (AppState.getInstance(this.service.context).checkCount == 1) {
				this.service.releaseWakeLock();
				String ssid = this.service.wifiSdk.getWifiSsid();
				if (!"".equals(ssid) && this.service.wifiSdk.isSupported(ssid)) {
					Online onlineProfile = this.service.sessionStore.getOnline(ssid);
					if (onlineProfile == null) {
						// 会话信息丢失,重新触发鉴权任务
						this.service.wifiSdk.getSession(ssid, this.service.loginHandler);
					} else {
						this.service.notifyAuthSucceeded(ssid, onlineProfile.getRemainDuration());
						this.service.wifiSdk.startNetworkMonitor(this.service.loginHandler);
					}
				}
			}
			// Example: with maxCheckAttempts 3, a success at checkCount 1 schedules check 2, then
			// 3; at 3 the user is told no login is needed.
			if (AppState.getInstance(this.service.context).checkCount < AppConstants.maxCheckAttempts) {
				AppState.getInstance(this.service.context).checkCount++;
				Logger.debug("Start network check time " + AppState.getInstance(this.service.context).checkCount);
				if (this.service.wifiSdk.isWifiConnected()) {
					this.service.showMessage(6, "第"
							+ AppState.getInstance(this.service.context).checkCount + "次检测网络...");
					service.wifiSdk.startNetworkCheck(2000L,
							service.requestHandler, new boolean[]{true});
						
				}
			} else {
				if (this.service.wifiSdk.isWifiConnected()) {
					this.service.showMessage(8, "您已正常上网，无需登录");
				}
			}
		} 
	}
}
