/*
 * Key strings for stored preferences, fixed once in a static initializer; the fields are public
 * and non-final, so other code can change them.
 */
package com.pelsabex.android.sdk.config;

public final class PrefKeys
{

    static public String prefAppAuth;
    static public String prefAppAuthExpireSec;
    static public String prefAppAuthSuccessTimestamp;
    static public String prefAppId;
    static public String prefAppCurrentUserId;
    static public String prefAuthLoginUrl;
    static public String prefClientOpenUuid;
    static public String prefLogoutUrlPrefix;
    static public String prefDefault;
    static public String prefNotifyWlanConnected;

    static
    {
        prefAppAuth = "pref_app_auth";
        prefAppAuthExpireSec = "pref_app_auth_expire_sec";
        prefAppAuthSuccessTimestamp = "pref_app_auth_success_timestamp";
        prefAppId = "pref_app_id";
        prefAppCurrentUserId = "pref_app_current_user_id";
        prefAuthLoginUrl = "pref_auth_login_url";
        prefClientOpenUuid = "pref_client_openuuid";
        // Unlike every other value here, this one ends in an underscore, so it reads as a prefix
        // rather than a complete key.
        prefLogoutUrlPrefix = "prefs_logouturl_";
        prefDefault = "pref_0";
        prefNotifyWlanConnected = "pref_notify_wlan_connected";
    }
}
