package com.pelsabex.android.sdk.broadcast;

import app.config.settings.SdkSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.PelsaBexContext;
import com.pelsabex.android.sdk.manager.ConfigManager;
import com.pelsabex.android.sdk.util.UnlockReporter;

/**
 * 处理屏幕开关及解锁的事件
 */
public class ScreenBroadcast extends BroadcastReceiver {

	private SdkSettings settings;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Settings are read again on each event, so a changed unlock flag applies to the next
		// unlock.
		this.settings = ConfigManager.getSettings(context);
		final String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			PelsaBexContext.getInstance(context).screenOn = true;
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			PelsaBexContext.getInstance(context).screenOn = false;
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			// Unlocking also counts as screen on, in case the screen-on event was missed.
			PelsaBexContext.getInstance(context).screenOn = true;

			// 手机解锁
			if (this.settings.isUnlockActionEnabled()) {
				// Runs only on unlock, not on screen on, and only while the unlock action is
				// enabled.
				new UnlockReporter(context).handleUnlock();
			}
		}
	}

}
