/*
 * Routes service-wide events to PelsaBexService: WLAN stop results, notification refreshes and
 * status text, authentication success, retries and logouts. It also handles network-check results,
 * scan results with a recommended SSID, SDK initialisation and connection failures. Shared state
 * is the AppState singleton (loginAttempts, stateMap, recommendSsid, connectionState) plus the
 * service's prefs. Most branches hand work on to service methods or static PelsaBexService
 * helpers.
 */
package com.pelsabex.android.sdk.service;

import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.portal.PortalHelper;

/**
 * 定制广播事件Handler类
 *
 */
final class ServiceEventHandler extends Handler {
	
	/**
	 * 服务实例
	 */
	private PelsaBexService service;
	
	/**
	 * 构造函数
	 * @param service API服务类
	 */
	ServiceEventHandler(PelsaBexService service) {
		
		this.service = service;
	}

	/**
	 * 处理事件
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		
		int messageId = msg.what;
		
		if (messageId == 1001) {
			// The stop result is reported only when PortalHelper.cancelTask for task 222 returns
			// true; 1001 and 1005 differ only in the flag given to setNotifyWlanConnected, while
			// 222 reports without that check.
			if (PortalHelper.cancelTask(this.service.context, 222)) {
				this.service.setNotifyWlanConnected(true);
				PelsaBexService.notifyStopResult(this.service, true, msg);
			}
			
		} else if (messageId == 1005) {
			if (PortalHelper.cancelTask(this.service.context, 222)) {
				this.service.setNotifyWlanConnected(false);
				PelsaBexService.notifyStopResult(this.service, true, msg);
			}
			
		} else if (messageId == 130) {
			this.service.refreshNotification();
			this.service.showMessage(5, "正在检测网络...");
			
		} else if (messageId == 131) {
			this.service.refreshNotification();
			this.service.showMessage(1, "WiFi已断开");
			// 网络断开后释放锁
			this.service.releaseWakeLock();
		
		} else if (messageId == 132) {
			PelsaBexService.notifyDisconnected(this.service);
			
		} else if (messageId == 60) {
			PelsaBexService.onAuthSucceeded(this.service);
			
		} else if (messageId == 70) {
			this.service.logout();
		} else if (messageId == 69) {
			// Example: with maxLoginAttempts 3 and loginAttempts 1, authentication is retried; at
			// 3 the service logs out instead.
			if (AppState.getInstance(this.service.context).loginAttempts < AppConstants.maxLoginAttempts) {
				this.service.showMessage(25, "网络不给力，尝试重新登录...");
				this.service.authenticate();
			} else {
				this.service.logout();
			}
		} else if (messageId == 68) {
			// Code 68 records opReason UNKNOWN in the shared stateMap before logout; codes 70 and
			// 530 log out leaving it as is.
			AppState.getInstance(this.service.context).stateMap.put("opReason", "UNKNOWN");
			this.service.logout();
		} else if (messageId == 90) {
			// A failed check is not retried here; requestHandler gets message 1 instead.
			this.service.requestHandler.sendEmptyMessage(1);
		} else if (messageId == 100) {
			this.service.showMessage(7, "当前连接的网络需要登录，请断开重连");
			String ssid = this.service.wifiSdk.getWifiSsid();
			if (!"".equals(ssid) && this.service.wifiSdk.isSupported(ssid)) {
				AppState.getInstance(this.service.context).loginAttempts = 0;
				String url = msg.getData().getString("url");
				this.service.prefs.putString(PrefKeys.prefAuthLoginUrl, url);
				this.service.authenticate();
			}
		} else if (messageId == 80) {
			// The message is shown for any SSID, but requestHandler is told only for supported
			// ones.
			this.service.showMessage(8, "您已正常上网，无需登录");
			
			String ssid = this.service.wifiSdk.getWifiSsid();
			if (this.service.wifiSdk.isSupported(ssid)) {
				this.service.requestHandler.sendEmptyMessage(1);
			}

		} else if (messageId == 1010) {
			//设备已连接
			String onlineSSID = msg.getData().getString("ssid");
			// recommendSsid is null when the bundle has no ssid entry; code 1015 sets it to an
			// empty string.
			AppState.getInstance(this.service.context).recommendSsid = onlineSSID;

			PelsaBexService.notifyScanResults(this.service, true);
		} else if (messageId == 1015) {
			//设备未连接
			AppState.getInstance(this.service.context).recommendSsid = "";
			
			PelsaBexService.notifyScanResults(this.service, false);

		} else if (messageId == 129) {
			this.service.refreshNotification();
		} else if (messageId == 180) {
			this.service.wifiSdk.init(this.service.loginHandler);
		} else if (messageId == 40) {
			// connectionState goes back to INITIAL before the connection is reset and the failure
			// is reported.
			AppState.getInstance(this.service.context).connectionState = ConnectionState.INITIAL;
			PelsaBexService.resetConnection(this.service, null);
			// 通知业务层结果
			PelsaBexService.notifyRequestFailed(this.service, false, msg);
			this.service.showMessage(22, "热点连接失败" );
		} else if (messageId == 221) {
			AppState.getInstance(this.service.context).connectionState = ConnectionState.INITIAL;
			PelsaBexService.startBackgroundLogout(this.service);
		} else if (messageId == 222) {
			this.service.setNotifyWlanConnected(false);
			PelsaBexService.notifyStopResult(this.service, true, msg);
		} else if (messageId == 530) {
			this.service.logout();
		}
	}

}
