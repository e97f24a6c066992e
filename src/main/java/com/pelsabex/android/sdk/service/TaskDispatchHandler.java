/*
 * Dispatches login, session and push-task messages for PelsaBexService. Codes 110 and 120 start
 * work: 110 holds a wake lock and runs a DelayedLoginTask on a new thread, and 120 runs a
 * ServiceConnectTask that answers to loginHandler. Later codes react to results by releasing the
 * wake lock, scheduling the timeout alarm from ssid and remainDuration, and starting network
 * monitor and heartbeat. They also set connectionState in AppState and report through static
 * PelsaBexService notify methods. Push offline and renew tasks send their results to
 * taskResultHandler.
 */
package com.pelsabex.android.sdk.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.portal.ServiceConnectTask;

import com.pelsabex.yiwifi.data.PreferenceStore;

final class TaskDispatchHandler extends Handler {

	/**
	 * 服务实例
	 */
	private PelsaBexService service;
	
	/**
	 * 构造函数
	 * @param service API服务类
	 */
	TaskDispatchHandler(PelsaBexService service) {
		
		this.service = service;
	}

	/**
	 * 处理事件
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		
		int messageId = msg.what;
		Bundle data = msg.getData();
		
		
		if (messageId == 110) {
			// When Wi-Fi is disabled, mobile data is turned on before login starts.
			if (!this.service.wifiSdk.isWifiEnabled()) {
				this.service.wifiSdk.setMobileDataEnabled(true);
			}
			// The wake lock taken here is released by codes 1102, 1104, 1510021, 1510020 and
			// 1510030.
			this.service.acquireWakeLock();
			
			String ssid = data.getString("ssid");
			// Bundle.getInt returns 0 when requestType is absent.
			int requestType = data.getInt("requestType");
			
			DelayedLoginTask loginTask = new DelayedLoginTask(this.service);
			loginTask.setSsid(ssid);
			loginTask.setRequestType(requestType);
			// The login task runs on its own thread so the handler's looper is not blocked.
			new Thread(loginTask).start();
		} else if (messageId == 120) {
			if (!this.service.wifiSdk.isMobileDataEnabled()) {
				this.service.wifiSdk.setMobileDataEnabled(true);
			}
			
			String ssid = data.getString("ssid");
			int requestType = data.getInt("requestType");

			ServiceConnectTask task = new ServiceConnectTask();
			task.setService(this.service.wifiSdk);
			task.setHandler(this.service.loginHandler);
			// requestType travels as a string because execute takes String arguments.
			task.execute(new String[] { ssid, "" + requestType });
			this.service.showMessage(2, "开始获取免费时长...");
		} else if (messageId == 1102 
				|| messageId == 1104
				|| messageId == 1510021) {
			//认证失败
			this.service.releaseWakeLock();
			PelsaBexService.notifyRequestFailed(this.service, false, msg);
			this.service.showMessage(21, "获取免费时长失败");
		} else if (messageId == 8738) {
			PelsaBexService.notifyOnlineTime(this.service);
		} else if (messageId == 1510005) {
			// 清除掉线id
			this.service.prefs.putString(PrefKeys.prefDefault, "");
			this.service.prefs.putString(PrefKeys.prefClientOpenUuid, "");
		} else if (messageId == 1510007 || messageId == 1510008 || messageId == 1510009) {
			this.service.wifiSdk.appAuth(1, this.service.loginHandler);
		} else if (messageId == 1510020) {
			this.service.releaseWakeLock();
			this.service.connect();
		} else if (messageId == 1510022) {
			// 清除登录参数
			AppState.getInstance(this.service.context).stateMap.clear();
		} else if (messageId == 1510030) {
			this.service.wifiSdk.startNetworkMonitor(this.service.loginHandler);
			this.service.wifiSdk.startHeartbeat(this.service.loginHandler);
			this.service.releaseWakeLock();
		} else if (messageId == 1510040) {
			//认证成功
			this.service.wifiSdk.scheduleTimeoutAlarm(data.getString("ssid"), data.getInt("remainDuration"));
			PelsaBexService.notifyRenewResult(this.service, true, msg);
		} else if (messageId == 1510041) {
			PelsaBexService.notifyRenewResult(this.service, false, msg);
		} else if (messageId == 1510050) {
			// Full success path: schedule the alarm, announce the result, start monitor and
			// heartbeat, then mark AUTHENTICATED and refresh the notification; a missing
			// remainDuration reads as 0.
			this.service.wifiSdk.scheduleTimeoutAlarm(data.getString("ssid"), data.getInt("remainDuration"));
			this.service.notifyAuthSucceeded(data.getString("ssid"), data.getInt("remainDuration"));
			this.service.wifiSdk.startNetworkMonitor(this.service.loginHandler);
			this.service.wifiSdk.startHeartbeat(this.service.loginHandler);
			AppState.getInstance(this.service.context).connectionState = ConnectionState.AUTHENTICATED;
			this.service.refreshNotification();
		} else if (messageId == 1510051
				|| messageId == 1510052) {
			AppState.getInstance(this.service.context).connectionState = ConnectionState.INITIAL;
		} else if (messageId == 1510061) {
			// 执行自动离线
			String taskId = msg.getData().getString("taskId");
			String ssid = msg.getData().getString("ssid");
			String logoutUrl = msg.getData().getString("logout_url");
			Logger.debug("[Task] PUSH_OFFLINE_TASK: "+ taskId);
			// taskResultHandler receives the outcome; there logoutFinish runs only for a true
			// result.
			this.service.wifiSdk.startLogout(taskId, ssid,logoutUrl, this.service.taskResultHandler);
			
		} else if (messageId == 1510062) {
			Logger.debug("[Task] PUSH_RENEW_TASK: "+ msg.getData().getString("taskId"));

			String ssid = this.service.wifiSdk.getWifiSsid();			
			// Renewal uses the currently connected SSID, not one from the message, and is skipped
			// when it is null or empty; a missing duration reads as 0.
			if (null != ssid && !"".equals(ssid))
			{
				this.service.wifiSdk.renewAccount(ssid, AppConstants.renewTypePush, msg.getData().getInt("duration"), this.service.taskResultHandler);
			}
				
		} else if (messageId == 1510070 || messageId == 1510071
				|| messageId == 1510072) {
			// Codes 1510070 to 1510072 cancel task 221 first, then reset state and log out in the
			// background.
			PortalHelper.cancelTask(this.service.context, 221);
			AppState.getInstance(this.service.context).connectionState = ConnectionState.INITIAL;
			PelsaBexService.startBackgroundLogout(this.service);

		} else if (messageId == 1510100) {
			this.service.wifiSdk.appAuth(1, this.service.loginHandler);
		} else if (messageId == 1510102) {

		} else if (messageId == 1510103) {
			// 清除上次会话获取的客户端参数
	        Context context = this.service.context;
			// Clears the session token in memory and the stored app-auth value, then tells the
			// user of an internal error.
			AppState.getInstance(context).token = null;
	        PreferenceStore prefs = new PreferenceStore(context);
			prefs.putString(PrefKeys.prefAppAuth, "");
			this.service.showMessage(21, "系统内部错误，请稍后重试");
		}
	}
}
