package cn.udesk.saas.sdk;

/**
 * Switches shared by the SDK.
 */
public class UdeskConstants {
	// Debug logging
	public static boolean isDebugMode = BuildConfig.DEBUG;
}
