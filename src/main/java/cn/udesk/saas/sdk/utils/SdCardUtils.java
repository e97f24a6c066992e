package cn.udesk.saas.sdk.utils;

import android.os.Environment;

/**
 * External storage, where the chat keeps its files.
 */
public class SdCardUtils {
	public static boolean isSdCardAvailable() {
		// Only read-write mounting counts. A read-only card reports unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
