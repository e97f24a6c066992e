/*
 * Handles results of push tasks that were given this handler as callback: a logout check and a
 * renewal success, the latter handled like code 1510040 in TaskDispatchHandler.
 */
package com.pelsabex.android.sdk.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.AppConstants;

/**
 * 后台任务的返回结果处理
 *
 */
final class TaskResultHandler extends Handler {

	/**
	 * 服务
	 */
	private PelsaBexService service;

	/**
	 * 构造函数
	 * @param service 服务
	 */
	TaskResultHandler(PelsaBexService service) {

		this.service = service;
	}

	/**
	 * 处理事件
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {

		int messageType = msg.what;
		Bundle data = msg.getData();

		if (messageType == AppConstants.msgCheck) {
			String taskId = data.getString("taskId");
			boolean result = data.getBoolean("result");
			// Only a successful logout is finished; a false result is dropped here.
			if (result) {
				this.service.wifiSdk.logoutFinish(taskId, result);
			}
		} else if (messageType == 1510040) {
			// A missing remainDuration reads as 0 for the alarm.
			this.service.wifiSdk.scheduleTimeoutAlarm(data.getString("ssid"), data.getInt("remainDuration"));
			PelsaBexService.notifyRenewResult(this.service, true, msg);
		}
	}
}
