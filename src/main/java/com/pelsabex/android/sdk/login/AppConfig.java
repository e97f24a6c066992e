/*
 * Holds the client type and the user-agent strings as public static fields, so any code in the
 * process can read them or replace them.
 */
package com.pelsabex.android.sdk.login;

// User-agent strings and the client type sent to the portals.
public final class AppConfig {
    /**
     * Comma-separated parts as written; not final, so it can be reassigned at run time.
     */
    public static String clientType = "UE,Android,6.6.0806";
    /**
     * Every user-agent field starts with the same value, and each can be changed on its own.
     */
    public static String userAgent = "Mozilla/5.0 (PELSABEX)";
    public static String defaultUserAgent = "Mozilla/5.0 (PELSABEX)";
    public static String probeUserAgent = "Mozilla/5.0 (PELSABEX)";
    public static String webUserAgent = "Mozilla/5.0 (PELSABEX)";
    public static String clientUserAgent = "Mozilla/5.0 (PELSABEX)";
    public static String eclientUserAgent = "Mozilla/5.0 (PELSABEX)";
    public static String browserUserAgent = "Mozilla/5.0 (PELSABEX)";
    public static String redirectUserAgent = "Mozilla/5.0 (PELSABEX)";
    public static String userAgentStatic = "Mozilla/5.0 (PELSABEX)";
    public static String userAgentRedirect = "Mozilla/5.0 (PELSABEX)";
    public static String userAgentForm = "Mozilla/5.0 (PELSABEX)";
    public static String wisprUserAgent = "Mozilla/5.0 (PELSABEX)";
    public static String chinaNetAhUserAgent = "Mozilla/5.0 (PELSABEX)";
    public static String unicomUserAgent = "Mozilla/5.0 (PELSABEX)";
}
