/*
 * Keeps AppState's screenOn flag in step with screen broadcasts: screen on and user unlock set it
 * true, screen off sets it false. On unlock it also calls WifiHelper.enableAll while Wi-Fi is
 * enabled.
 */
package com.pelsabex.android.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.WifiHelper;
import com.pelsabex.android.sdk.service.SdkProvider;
import com.pelsabex.android.sdk.service.WifiSdk;

/**
 * 处理屏幕开关及解锁的事件
 */
public class ScreenBroadcast extends BroadcastReceiver {

	/**
	 * Fetched again from SdkProvider on every broadcast and only read in the unlock branch.
	 */
	private WifiSdk wifiSdk;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		this.wifiSdk = SdkProvider.getInstance(context);
		final String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			AppState.getInstance(context).screenOn = true;
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			AppState.getInstance(context).screenOn = false;
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			// Unlock also sets screenOn, so the flag reads true after unlocking.
			AppState.getInstance(context).screenOn = true;

			// 手机解锁
			if (this.wifiSdk.isWifiEnabled()) {
				// Runs only on unlock, not on screen on, and only while Wi-Fi is enabled.
				new WifiHelper(context).enableAll();
			}
		}
	}

}
