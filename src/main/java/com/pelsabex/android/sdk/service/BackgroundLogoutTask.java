/*
 * Logs out of the Wi-Fi network the device is currently on, running on a background thread. It
 * reports the outcome to the service's wifiHandler as message 1001 when logout returns true and
 * 1005 when it returns false.
 */
package com.pelsabex.android.sdk.service;

import android.os.Bundle;
import android.os.Message;

import com.pelsabex.android.sdk.network.Logger;

// 后台登出
final class BackgroundLogoutTask implements Runnable {
	
	private PelsaBexService service;
	
	BackgroundLogoutTask(PelsaBexService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		String ssid = this.service.wifiSdk.getWifiSsid();

		boolean result = this.service.wifiSdk.logout(ssid);
		
		Logger.debug("[offlineWifi] result is: " + result);
		
		Message message = new Message();
		if (result) {
			message.what = 1001;
		} else {
			message.what = 1005;
		}
		
		// Bundle 未附加到消息上
		Bundle data = new Bundle();
		data.putString("ssid", ssid);
		service.wifiHandler.sendMessage(message);
	}

}
