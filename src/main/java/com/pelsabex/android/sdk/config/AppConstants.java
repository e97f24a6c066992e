/*
 * Global settings kept in public static, non-final fields, all set by one static initializer:
 * message codes, policy key strings, a request user-agent, a notification id, a signal floor,
 * attempt limits, a connect timeout and a location lifetime. Since nothing is final, any code can
 * reassign them at run time.
 */
package com.pelsabex.android.sdk.config;

public final class AppConstants
{

    static public int releaseCodeLogout;
    static public int renewTypePush;
    static public String userAgent;
    static public String policyNetwork;
    static public String policyScan;
    static public String policyDonkey;
    static public String policyLocation;
    static public String policyScreen;
    static public int foregroundNotificationId;
    static public int minSignalDbm;
    static public int maxCheckAttempts;
    static public int maxLoginAttempts;

    static
    {
        releaseCodeLogout = 4;
        renewTypePush = 2;
        userAgent = "Mozilla/5.0 (PELSABEX)";
        policyNetwork = "policy_network";
        policyScan = "policy_scan";
        policyDonkey = "policy_donkey";
        policyLocation = "policy_location";
        policyScreen = "policy_screen";
        foregroundNotificationId = 98765123;
        minSignalDbm = -80;
        maxCheckAttempts = 3;
        maxLoginAttempts = 3;
        connectTimeoutMs = 30000;
        msgIdle = 0;
        msgConnect = 1;
        msgCheck = 2;
        msgAuthenticate = 3;
        msgDone = 4;
        msgRetry = 10;
        msgTimeout = 11;
        locationLifetimeMs = 7200000L;
    }

    /**
     * These fields are declared after the static block but keep its values because they have no
     * initializers of their own. Adding one here, such as = 0, would run after the block and
     * overwrite its assignment.
     */
    static public int connectTimeoutMs;
    static public int msgIdle;
    static public int msgConnect;
    static public int msgCheck;
    static public int msgAuthenticate;
    static public int msgDone;
    static public int msgRetry;
    static public int msgTimeout;
    static public long locationLifetimeMs;
}
