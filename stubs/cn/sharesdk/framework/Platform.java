// Stand-in for ShareSDK's Platform: signs in with an identity made from the platform name and the device.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	/** Set by tests only: sign-ins then end in onCancel, as when the user backs out. */
	private static boolean cancelSignIn;

	private final Context context;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
		db = new PlatformDb(context, getName());
	}

	public static void setCancelSignInForTest(boolean cancel) {
		cancelSignIn = cancel;
	}

	public abstract String getName();

	/** Adds this platform's own keys to a signed-in user's info. */
	protected abstract void putUserInfo(HashMap<String, Object> res, String userId, String icon);

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** There is no platform client on this device, so SSO and web sign-in are the same here. */
	public void SSOSetting(boolean disable) {
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void removeAccount() {
		db.removeAccount();
	}

	/** Signs in and reports the user's info on the main looper; account (another user) is not looked up. */
	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancelSignIn) {
					if (listener != null)
						listener.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				HashMap<String, Object> res = signIn();
				if (listener != null)
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}

	private HashMap<String, Object> signIn() {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device == null)
			device = Build.SERIAL;
		// A hash of the platform name and device, not an account at the platform.
		String userId = uuid(getName() + "/" + device);
		String userName = getName() + "-" + userId.substring(0, 6);
		String icon = "http://avatar.example/" + getName().toLowerCase() + "/" + userId + ".png";
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", userName);
		putUserInfo(res, userId, icon);
		db.put("userID", userId);
		db.put("icon", icon);
		for (Map.Entry<String, Object> e : res.entrySet())
			db.put(e.getKey(), String.valueOf(e.getValue()));
		return res;
	}

	protected static String uuid(String seed) {
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
	}
}
