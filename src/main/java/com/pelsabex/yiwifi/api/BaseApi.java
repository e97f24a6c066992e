/*
 * Shared state and account helpers behind ApiClient. The context, preference store, device ids,
 * Wi-Fi helper and a cached thread pool are static, and each is filled by the first constructor
 * that finds it null or blank, so later instances and all tasks read the same objects. User
 * getters go through CurrentUser and ShareSDK. The VIP methods parse JSON stored in preferences
 * with Gson and compare it with the clock or the device's Wi-Fi MAC. sendResultCode turns a result
 * into an empty Handler message.
 */
package com.pelsabex.yiwifi.api;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.entity.Vip;
import com.pelsabex.yiwifi.util.DeviceUtils;
import com.pelsabex.yiwifi.util.Logger;
import com.pelsabex.yiwifi.util.StringUtils;
import com.pelsabex.yiwifi.util.WifiConnector;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseApi {
    protected static WifiConnector wifiInfo;
    protected static String imsi;
    protected static String imei;
    protected static PreferenceStore prefs;
    /**
     * One cached pool serves all instances, so tasks queued by different ApiClient objects can run
     * at the same time on separate threads.
     */
    protected static ExecutorService executor;
    /**
     * Cache of the stored client id, set only in the constructor. When it is blank, getClientId
     * falls back to reading the preference.
     */
    private static String clientId = "";
    protected static Context context;

    public BaseApi(Context context) {
        // Only the first context passed is kept; a later constructor with a different context does
        // not replace it.
        if (BaseApi.context == null)
            BaseApi.context = context;
        if (prefs == null)
            prefs = new PreferenceStore(context);
        // The device ids are fetched again whenever either one is blank, so each new instance
        // retries until both are non-blank.
        if (StringUtils.isBlank(imei) || StringUtils.isBlank(imsi)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            imsi = telephonyManager.getSubscriberId();
        }
        // The pool is created once here and not shut down in this class.
        if (executor == null)
            executor = Executors.newCachedThreadPool();
        if (wifiInfo == null)
            wifiInfo = new WifiConnector(context);
        String cid = prefs.getString("pref_client_id", "");
        if (!StringUtils.isBlank(cid))
            clientId = cid;
    }

    /**
     * A non-blank cached value wins. Otherwise the preference is read on every call, so an id
     * saved after construction is still returned.
     */
    public String getClientId() {
        if (!StringUtils.isBlank(clientId))
            return clientId;
        return prefs.getString("pref_client_id", "");
    }

    public String getPlatform() {
        return CurrentUser.getCurrentUser(context).getPlatform();
    }

    /**
     * Returns the user id that the current user's ShareSDK platform has stored, or "" when that
     * platform's authorization is not valid.
     */
    public String getOpenId() {
        Platform openIdPlatform = ShareSDK.getPlatform(context, getPlatform());
        if (openIdPlatform.isValid())
            return openIdPlatform.getDb().getUserId();
        return "";
    }

    /**
     * A union id is looked up only when the current platform is "Wechat"; every other platform
     * gets "".
     */
    public String getUnionId() {
        if ("Wechat".equals(getPlatform())) {
            Platform unionIdPlatform = ShareSDK.getPlatform(context, Wechat.NAME);
            if (unionIdPlatform.isValid())
                return unionIdPlatform.getDb().get("unionid");
        }
        return "";
    }

    public String getUserId() {
        return CurrentUser.getCurrentUser(context).getUserId();
    }

    public String getShortId() {
        return CurrentUser.getCurrentUser(context).getShortId();
    }

    protected String getProtocolVersion() {
        return "1.2";
    }

    protected int getVersionCode() {
        return DeviceUtils.getAppVersionCode(context);
    }

    /**
     * A null handler means the result is dropped silently.
     */
    public void sendResultCode(Handler handler, int what) {
        if (handler != null)
            handler.sendEmptyMessage(what);
    }

    public boolean isLoggedIn(){
        return CurrentUser.getCurrentUser(context).isValid();
    }

    /**
     * True only while the stored expiry, in epoch milliseconds, is later than now; an expiry one
     * second ahead gives true. No stored info, or JSON that Gson rejects, gives false.
     */
    public boolean isMobileVipValid() {
        String vipInfo = prefs.getString("pref_mobile_vip_info");
        if (!"".equals(vipInfo))
            try {
                long expiredAt = new Gson().fromJson(vipInfo, Vip.class).expiredAt;
                return System.currentTimeMillis() < expiredAt;
            } catch (JsonSyntaxException e) {
                Logger.logException(e);
            }
        return false;
    }

    /**
     * Result codes: -1 when nothing is stored or it fails to parse, 0 when the bound MAC is an
     * empty string, 1 when it equals this device's Wi-Fi MAC, and 2 when it is any other MAC.
     */
    public int getMobileVipBindState() {
        String vipInfo = prefs.getString("pref_mobile_vip_info");
        if (!"".equals(vipInfo)) {
            try {
                Vip vip = new Gson().fromJson(vipInfo, Vip.class);
                if ("".equals(vip.bindMac))
                    return 0;
                else if (vip.bindMac.equals(wifiInfo.getMacAddress()))
                    return 1;
                else
                    return 2;
            } catch (JsonSyntaxException e) {
                Logger.logException(e);
            }
        }
        return -1;
    }

    /**
     * True when the mobile VIP is bound to this device (bind state 1).
     */
    public boolean isBound() {
        return getMobileVipBindState() == 1;
    }

    /**
     * Clears the stored user; the handler is not told.
     */
    public void removeUser(Handler handler) {
        CurrentUser.getCurrentUser(context).removeUser();
    }

    /**
     * Same expiry test as the mobile check, but it reads the PC VIP preference.
     */
    public boolean isPcVipValid() {
        String vipInfo = prefs.getString("pref_pc_vip_info");
        if (!"".equals(vipInfo))
            try {
                long expiredAt = new Gson().fromJson(vipInfo, Vip.class).expiredAt;
                return System.currentTimeMillis() < expiredAt;
            } catch (JsonSyntaxException e) {
                Logger.logException(e);
            }
        return false;
    }

    public String getMobileVipExpireDate() {
        String vipInfo = prefs.getString("pref_mobile_vip_info");
        if (!"".equals(vipInfo))
            try {
                long expiredAt = new Gson().fromJson(vipInfo, Vip.class).expiredAt;
                // Formats the expiry as a year-month-day date in the default locale. Missing or
                // malformed info gives "".
                return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(expiredAt));
            } catch (JsonSyntaxException e) {
                Logger.logException(e);
            }
        return "";
    }

    public String getPcVipExpireDate() {
        String vipInfo = prefs.getString("pref_pc_vip_info");
        if (!"".equals(vipInfo))
            try {
                long expiredAt = new Gson().fromJson(vipInfo, Vip.class).expiredAt;
                return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(expiredAt));
            } catch (JsonSyntaxException e) {
                Logger.logException(e);
            }
        return "";
    }

    /**
     * This flag and the WLAN-notify flag below both default to true when the preference was never
     * written.
     */
    public boolean isApplyBindLogin() {
        return prefs.getBoolean("pref_apply_bind_login", true);
    }

    public boolean isNotifyWlanConnected(){
        return prefs.getBoolean("pref_notify_wlan_connected", true);
    }
}
