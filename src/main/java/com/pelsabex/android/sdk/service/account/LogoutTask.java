/*
 * Logs out through the portal protocol matched to an SSID and logout URL. It then sends exactly
 * one msgCheck message, so the caller can finish the logout identified by taskId.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.i.WlanProtocol;
import com.pelsabex.android.sdk.portal.PortalHelper;

// 登出解析
final class LogoutTask implements Runnable {

	private final String ssid;
	private final String logoutUrl;
	private final String taskId;
	private final Handler handler;

	LogoutTask(WlanService owner, String ssid, String logoutUrl,
			String taskId, Handler handler) {
		this.ssid = ssid;
		this.logoutUrl = logoutUrl;
		this.taskId = taskId;
		this.handler = handler;
	}

	@Override
	public final void run() {
		WlanProtocol protocol = PortalHelper.findProtocol(ssid, logoutUrl);

		// If no protocol matches, no logout request is made, and result stays false, which is
		// reported as a failed logout.
		boolean result = false;
		if (protocol != null) {
			result = protocol.logout(logoutUrl);
		}

		Message message = new Message();
		// The message bundle carries "taskId" and "result". The handler must not
		// be null.
		message.what = AppConstants.msgCheck;

		Bundle bundle = new Bundle();
		bundle.putString("taskId", taskId);
		bundle.putBoolean("result", result);
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
