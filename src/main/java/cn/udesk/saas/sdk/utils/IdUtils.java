package cn.udesk.saas.sdk.utils;

/**
 * Message ids: the current time in milliseconds, kept increasing.
 */
public class IdUtils {
	private static long lastId = 0;

	public static synchronized long nextId() {
		long id = System.currentTimeMillis();
		// Two calls in one millisecond get t and t + 1, so ids may run ahead of the clock.
		if (id <= lastId)
			id = lastId + 1;
		lastId = id;
		return id;
	}
}
