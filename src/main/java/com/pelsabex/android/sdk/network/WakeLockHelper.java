/*
 * Starts PelsaBexService with the caller's intent wrapped in the extra "intent", optionally
 * holding a partial wake lock first. The lock lives in the shared AppState instance, so
 * releaseWakeLock can later release the same object from elsewhere.
 */
package com.pelsabex.android.sdk.network;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.pelsabex.android.sdk.service.PelsaBexService;

public final class WakeLockHelper {

	private static String WAKE_LOCK_TAG = "wakeLock";

	/**
	 * Does nothing when no lock was ever created or it is not currently held.
	 */
	public static void releaseWakeLock(Context context) {
		android.os.PowerManager.WakeLock wakeLock = AppState.getInstance(
				context).wakeLock;
		if ((wakeLock != null) && (wakeLock.isHeld()))
			wakeLock.release();
	}

	public static void startServiceWithWakeLock(Context context, Intent intent,
			boolean isNeedWakeLock) {
		Intent servIntent = new Intent(context, PelsaBexService.class);
		servIntent.putExtra("intent", intent);
		if (isNeedWakeLock) {
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			AppState appState = AppState.getInstance(context);
			android.os.PowerManager.WakeLock wakeLock = appState.wakeLock;
			// The lock is created once and reused. Since setReferenceCounted is never called it
			// stays reference counted, so each acquire here needs its own release.
			if (wakeLock == null) {
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
				AppState.getInstance(context).wakeLock = wakeLock;
			}
			wakeLock.acquire();
		}
		try {
			context.startService(servIntent);
		} catch (RuntimeException e) {
			// The service never runs to release the lock, so it is released here.
			if (isNeedWakeLock) {
				releaseWakeLock(context);
			}
			throw e;
		}
	}
}
