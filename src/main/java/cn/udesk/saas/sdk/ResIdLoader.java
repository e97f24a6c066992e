package cn.udesk.saas.sdk;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no R of its own. An id
 * of 0 means the resource is absent.
 */
public class ResIdLoader {
	private static ResIdLoader instance;
	private final Context mContext;

	private ResIdLoader(Context context) {
		mContext = context;
	}

	/**
	 * One loader on the application context; a new one is made when the application changes.
	 */
	public static synchronized ResIdLoader getResIdLoaderInstance(Context context) {
		// Kept on the application context, so the static instance holds no activity.
		Context appContext = context.getApplicationContext();
		// Compares by identity. Any other application context replaces the loader.
		if (instance == null || instance.mContext != appContext) {
			instance = new ResIdLoader(appContext);
		}
		return instance;
	}

	private int getResId(String name, String type) {
		// getIdentifier gives 0 when the host has no resource of that name and type.
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public int getResStringID(String name) {
		return getResId(name, "string");
	}

	public int getResLayoutID(String name) {
		return getResId(name, "layout");
	}

	public int getResIdID(String name) {
		return getResId(name, "id");
	}

	public int getResDrawableID(String name) {
		return getResId(name, "drawable");
	}

	public int getResDimenID(String name) {
		return getResId(name, "dimen");
	}
}
