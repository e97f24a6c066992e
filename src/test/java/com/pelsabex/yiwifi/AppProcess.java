package com.pelsabex.yiwifi;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsabex.yiwifi.api.BaseApi;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.receiver.PushReceiver;

import java.lang.reflect.Field;

/**
 * A new process for the app: its static state starts empty, as on a device, and not as the last
 * test in this JVM left it.
 */
final class AppProcess {
	/**
	 * Each name must be a static field that class declares itself; a renamed field fails here with
	 * NoSuchFieldException.
	 */
	static void start() throws Exception {
		for (String name : new String[] { "wifiInfo", "imsi", "imei", "prefs", "executor", "context" }) {
			set(BaseApi.class, name, null);
		}
		set(BaseApi.class, "clientId", "");
		set(CacheManager.class, "instance", null);
		set(CurrentUser.class, "sCurrentUser", null);
		PushReceiver.payloadLog = new StringBuilder();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		// The last process's image downloads end with it, not at the next one's stand-ins.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Waits at most 5 s for each thread of the image loader's pool; one still running
			// after that is left as it is.
			if (t.getName().matches("uil-pool-\\d+-thread-\\d+")) {
				t.join(5000);
			}
		}
	}

	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
