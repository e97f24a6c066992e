/*
 * Public entry point of the SDK: every method is a static one-liner that forwards to the matching
 * static method of WiFiWorker, which holds the single worker instance and the bound background
 * service. initContext must run first, because most WiFiWorker calls log an error and do nothing,
 * or return false, empty or null, while no instance exists. Calls that need the service also do
 * nothing until the asynchronous bind has finished, which is signalled through the optional init
 * callback. The Context arguments of the listener methods are accepted but not passed on.
 */
package com.pelsabex.android.sdk;

import android.content.Context;

import com.pelsabex.android.sdk.i.IBindLoginListener;
import com.pelsabex.android.sdk.i.IDonkeyInitCallback;
import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;
import com.pelsabex.android.sdk.pub.ScanResultListener;
import com.pelsabex.android.sdk.pub.WifiDisconnectedListener;
import com.pelsabex.android.sdk.pub.WifiServiceListener;

public class PelsaBex {

    /**
     * Sets the notification icon and turns notifications on; ignored while the service is not yet
     * bound, so call it after the init callback fires.
     */
    public static void enableNotification(int iconId) {
        WiFiWorker.enableNotification(iconId);
    }

    public static void disableNotification() {
        WiFiWorker.disableNotification();
    }

    /**
     * 初始化SDK
     */
    public static void initContext(Context ctx, String appId) {
        // Same as the three-argument overload with no callback; only the first call creates the
        // worker, and later calls keep the first appId.
        WiFiWorker.shareInstance(ctx, appId, null);
    }

    /**
     * 初始化SDK
     */
    public static void initContext(Context ctx, String appId, IDonkeyInitCallback initCallback) {
        WiFiWorker.shareInstance(ctx, appId, initCallback);
    }

    /**
     * 取消SDK，释放资源
     */
    public static void destoryService(Context ctx) {
        WiFiWorker.destroyService(ctx);
    }

    /**
     * 是否上网
     */
    public static boolean isOnline() {
        return WiFiWorker.isOnline();
    }

    /**
     * 获得当前用户所在省份
     */
    public static String getProvince() {
        return WiFiWorker.getProvince();
    }

    /**
     * 获得当前用户所在城市Code
     */
    public static String getCityCode() {
        return WiFiWorker.getCityCode();
    }

    /**
     * Only one status-detail listener is kept; a new one replaces the previous one and is handed
     * to the service from a background thread.
     */
    public static void registerWifiStatusDetailCallback(Context ctx, IWifiStatusDetailListener lis) {
        WiFiWorker.registerStatusDetailListener(lis);
    }

    public static void unregisterWifiStatusDetailCallback(Context ctx) {
        WiFiWorker.unregisterStatusDetailListener();
    }

    public static void registerWifiScanCallback(Context ctx, ScanResultListener resultListener) {
        WiFiWorker.registerScanListener(resultListener);
    }

    public static void unregisterWifiScanCallback(Context ctx) {
        WiFiWorker.unregisterScanListener();
    }

    public static void registerWifiDisconnectedCallback(Context ctx, WifiDisconnectedListener wifiDisconnectedListener) {
        WiFiWorker.registerDisconnectedListener(wifiDisconnectedListener);
    }

    public static void unregisterWifiDisconnectedCallback(Context ctx) {
        WiFiWorker.unregisterDisconnectedListener();
    }

    /**
     * 当前是否已经被CMCC定位过
     * 返回true，已经定位成功了
     * 返回false，需要定位
     */
    public static boolean isCmccLocationed(Context ctx){
        return WiFiWorker.isCmccLocationed(ctx);
    }

    /**
     * 注册服务接口
     */
    public static void registerWifiServiceCallback(Context ctx, WifiServiceListener listener) {
        // Unlike the other listeners, service listeners accumulate in a list, so each registered
        // one receives the callbacks.
        WiFiWorker.registerServiceListener(listener);
    }

    /**
     * 取消上网
     */
    public static void stopWifiService(Context ctx) {
        WiFiWorker.stopWifiService();
    }

    /**
     * 发起上网请求
     *
     * @param recommendSSID 推荐的SSID
     */
    public static void requestWifiService(Context ctx, String recommendSSID) {
        WiFiWorker.requestWifiService(ctx, recommendSSID);
    }

    public static void requestBindService(Context ctx, String sessionId, String recommendSSID, int authType, String wlanUsername,
                                          String wlanPassword, String bindReportUrl, IBindLoginListener loginListener) {
        WiFiWorker.requestBindService(ctx, sessionId, recommendSSID, authType, wlanUsername, wlanPassword, bindReportUrl, loginListener);
    }

    public static String getRecommandSSID(Context ctx) {
        return WiFiWorker.getRecommandSSID(ctx);
    }

    /**
     * Without an SSID the outcome depends on the current connection state: it starts a request
     * from the initial state, disconnects when authenticated, and otherwise reports that work is
     * still in progress.
     */
    public static void requestWifiService(Context ctx) {
        WiFiWorker.handleWifiRequest(ctx);
    }

    /**
     * 设置当前用户ID
     */
    public static void setCurrentUserId(Context ctx, String mobile) {
        // Works even before initContext, since the worker writes straight to preferences without
        // the initialization check.
        WiFiWorker.setCurrentUserId(ctx, mobile);

    }

    /**
     * 取消服务接口
     */
    public static void unregisterWifiServiceCallback(Context ctx, WifiServiceListener listener) {
        WiFiWorker.unregisterServiceListener(listener);
    }

    public static void unregisterAllWifiServiceCallback(Context ctx) {
        WiFiWorker.unregisterAllServiceListeners();
    }

    /**
     * 设置自动上网最大时长
     *
     * @param duration 单位分钟
     */
    public static void setMaxDuration(int duration) {
        // Converts minutes to the seconds the worker expects, e.g. 30 becomes 1800.
        WiFiWorker.setMaxDuration(duration * 60);
    }
}
