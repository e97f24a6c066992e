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
	private final String username;
	private final String logoutRetObject;
	private final Handler handler;

	LogoutTask(WlanService owner, String ssid, String username,
			String logoutRetObject, Handler customHandler) {
		this.ssid = ssid;
		this.username = username;
		this.logoutRetObject = logoutRetObject;
		this.handler = customHandler;
	}

	@Override
	public final void run() {
		// A null protocol makes the result false, but the message is still sent.
		WlanProtocol protocol = PortalHelper.findProtocol(ssid, username);

		boolean result = false;
		if (protocol != null) {
			result = protocol.logout(username);
		}

		Message message = new Message();
		// The message bundle carries "taskId" (logoutRetObject) and "result". The handler must not
		// be null.
		message.what = AppConstants.msgCheck;

		Bundle bundle = new Bundle();
		bundle.putString("taskId", logoutRetObject);
		bundle.putBoolean("result", result);
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
