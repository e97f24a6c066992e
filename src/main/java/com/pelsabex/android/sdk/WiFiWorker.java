/*
 * Singleton that owns the SDK state: it starts and binds the background service, keeps the
 * listeners the app registers, and forwards requests to the service once bound. shareInstance
 * creates the instance and starts the bind; WorkerServiceConnection later fills the service field
 * and pushes the listener list and disconnect listener through notifyServiceListeners. Scan and
 * status-detail listeners are instead delivered by short-lived threads that poll for the service.
 * Until the bind completes, calls that need the service do nothing or return false or empty
 * values, and most public methods first check that the instance exists.
 */
package com.pelsabex.android.sdk;

import com.pelsabex.yiwifi.data.PreferenceStore;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.i.IBindLoginListener;
import com.pelsabex.android.sdk.i.IDonkeyInitCallback;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.RequestAccountResponse;
import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;
import com.pelsabex.android.sdk.pub.ScanResultListener;
import com.pelsabex.android.sdk.pub.WifiDisconnectedListener;
import com.pelsabex.android.sdk.pub.WifiServiceListener;
import com.pelsabex.android.sdk.service.PelsaBexService;

import java.util.ArrayList;
import java.util.List;

public final class WiFiWorker {

    /**
     * 唯一实例，SDK入口处必须先初始化实例之后才能使用。
     */
    private static WiFiWorker instance = null;

    /**
     * 日志TAG
     */
    private static String logTag = "WiFiWorker";

    /**
     * Opened in the constructor; holds the appId given at init.
     */
    private PreferenceStore prefStore = null;

    /**
     * 后台服务，处理所有对后端的请求
     */
    PelsaBexService service = null;

    /**
     * 后台服务连接
     */
    private ServiceConnection serviceConnection;

    // 当前注册的所有服务回调接口
    private List serviceListeners;

    // State switch map to avoid NoSuchFieldError
    private static int[] stateSwitchMap;

    /**
     * wifi扫描结果返回接口
     * wifi检测
     */
    ScanResultListener scanListener = null;

    /**
     * Read by StatusDetailTask once the service is available; null tells the service there is no
     * listener.
     */
    IWifiStatusDetailListener statusDetailListener = null;

    /**
     * Set only by the first shareInstance call; WorkerServiceConnection invokes it after the
     * service connects.
     */
    IDonkeyInitCallback initCallback = null;

    /**
     * Pushed to the service together with the service listener list in notifyServiceListeners.
     */
    WifiDisconnectedListener disconnectedListener = null;

    /**
     * A null appId only logs an error; the instance is still built and any appId stored earlier
     * stays in preferences.
     */
    private WiFiWorker(Context context, String appId) {
        this.serviceListeners = new ArrayList();
        this.serviceConnection = new WorkerServiceConnection(this);

        prefStore = new PreferenceStore(context);
        if (appId != null) {
            prefStore.putString(PrefKeys.prefAppId, appId);
        } else {
            Log.e(logTag, "请先调用DonkeyWiFi.initContext(context,appId) 初始化SDK！");
        }
    }

    /**
     * Logs and returns false when no instance exists; callers treat that as a no-op.
     */
    private static boolean isInitialized() {
        if (instance == null) {
            Log.e(logTag, "请先调用DonkeyWiFi.initContext(context,appKey) 初始化SDK！");
            return false;
        }

        return true;
    }

    /**
     * 单例入口
     *
     * @param context  调用的context
     * @param appId    AppId
     * @param callback 回调接口
     * @return WiFiWorker实例
     */
    public static synchronized WiFiWorker shareInstance(Context context, String appId, IDonkeyInitCallback callback) {
        Log.i(logTag, "Function shareInstance() called.");
        // Only the first call builds the worker; later calls return it unchanged and ignore their
        // appId and callback.
        if (instance == null) {
            Log.e(logTag, "shareInstance()->INSTANCE is null.");
            instance = new WiFiWorker(context, appId);
            if (callback != null) {
                instance.initCallback = callback;
            }

            WiFiWorker worker = instance;
            // Starting the service as well as binding it keeps it running beyond the bind; the
            // bind uses the application context, and destroyService unbinds through that same
            // context, as Android requires.
            context.startService(new Intent(context, PelsaBexService.class));
            context.getApplicationContext().bindService(new Intent(context, PelsaBexService.class), worker.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        return instance;
    }

    /**
     * 释放WiFi扫描回调
     */
    public static void unregisterScanListener() {
        // Clearing the field and starting the scan thread is what tells the service to drop its
        // listener, since the thread hands it the now-null field.
        if (instance != null) {
            WiFiWorker worker = instance;
            worker.scanListener = null;
            worker.startScanThread();
        }
    }

    /**
     * Takes seconds; PelsaBex converts from minutes before calling.
     */
    public static void setMaxDuration(int maxDuration) {
        // Service may still be null right after init, since binding is asynchronous; the call
        // then does nothing.
        if (isInitialized() && instance.service != null) {
            instance.service.updateMaxDuration(maxDuration);
        }
    }

    /**
     * 释放后台服务
     *
     * @param ctx 调用的Context
     */
    public static void destroyService(Context ctx) {
        // The service is stopped only if it was bound; the instance is then cleared in every case,
        // so a later shareInstance builds a fresh worker and binds again.
        if (isInitialized()) {
            WiFiWorker worker = instance;
            if (worker.serviceConnection != null) {
                ctx.getApplicationContext().unbindService(worker.serviceConnection);
            }
            if (worker.service != null) {
                ctx.stopService(new Intent(ctx, PelsaBexService.class));
            }
        }
        instance = null;
    }

    /**
     * 发起上网请求
     *
     * @param ctx           调用上下文
     * @param recommendSSID 推荐的SSID，如果不确定可以传空
     */
    public static void requestWifiService(Context ctx, String recommendSSID) {
        if (isInitialized()) {
            instance.requestService(recommendSSID);
        }
    }

    public static void requestBindService(Context ctx, String sessionId, String recommendSSID, int authType, String wlanUsername, String wlanPassword, String bindReportUrl, IBindLoginListener loginListener) {
        // Does nothing until the service is bound; the login listener and report URL are set
        // before the connect call.
        if (isInitialized() && instance.service != null) {
            instance.service.setLoginListener(loginListener);
            // The bind result is reported to this URL once the login ends.
            instance.service.setBindReportUrl(bindReportUrl);

            // Builds an account response locally from the caller's session and credentials, with
            // code 0 and a single fixed province entry, and stores it in AppState before connect
            // is called.
            RequestAccountResponse response = new RequestAccountResponse();
            response.setCode(0);
            response.setCodeDesc("");
            response.setTimestamp(System.currentTimeMillis());
            response.data.sessionId = sessionId;
            response.data.ssid = recommendSSID;
            // Session length in seconds: 24 * 3600 = 86400, one day.
            response.data.duration = 24 * 3600;
            response.data.accountId = -1L;
            response.data.wlanUsername = wlanUsername;
            response.data.wlanPassword = wlanPassword;
            List<String> list = new ArrayList<>();
            list.add("sd");
            response.data.provinces = list;

            // authType 1 maps to authMethod 3; any other value, including 0, maps to 4.
            if (authType == 1) {
                response.data.authMethod = 3;
            } else {
                response.data.authMethod = 4;
            }

            AppState.getInstance(ctx).accountResponse = response;

            instance.service.connect();
        }
    }

    /**
     * 注册一个回调接口，用于接受当前状态的变化情况
     */
    public static void registerStatusDetailListener(IWifiStatusDetailListener listener) {
        // Replaces any earlier listener; the new thread delivers it once the service is bound,
        // within about ten seconds.
        if (isInitialized()) {
            WiFiWorker worker = instance;
            worker.statusDetailListener = listener;
            worker.startStatusDetailThread();
        }
    }

    /**
     * 设置回调接口，用于接收WiFi扫描结果
     *
     * @param listener 回调接口
     */
    public static void registerScanListener(ScanResultListener listener) {
        if (isInitialized()) {
            WiFiWorker worker = instance;
            worker.scanListener = listener;
            worker.startScanThread();
        }
    }

    /**
     * Pushing through notifyServiceListeners also resends the service listener list; if the
     * service is not yet bound, onServiceConnected pushes both later.
     */
    public static void registerDisconnectedListener(WifiDisconnectedListener listener) {
        if (isInitialized()) {
            instance.disconnectedListener = listener;
            instance.notifyServiceListeners();
        }
    }

    /**
     * 注册服务接口
     */
    public static void registerServiceListener(WifiServiceListener listener) {
        // Duplicates are not filtered, so a listener added twice is in the list twice and remove
        // takes out only one entry.
        if (isInitialized()) {
            WiFiWorker worker = instance;
            worker.serviceListeners.add(listener);
            worker.notifyServiceListeners();
        }
    }

    /**
     * 取消服务接口
     */
    public static void unregisterServiceListener(WifiServiceListener listener) {
        if (isInitialized()) {
            WiFiWorker worker = instance;
            worker.serviceListeners.remove(listener);
            worker.notifyServiceListeners();
        }
    }

    public static void unregisterStatusDetailListener() {
        if (isInitialized()) {
            WiFiWorker worker = instance;
            worker.statusDetailListener = null;
            worker.startStatusDetailThread();
        }
    }

    public static void unregisterDisconnectedListener() {
        if (isInitialized()) {
            instance.disconnectedListener = null;
            instance.notifyServiceListeners();
        }
    }

    /**
     * False both when the SDK is not initialized and while the service is still binding.
     */
    public static boolean isOnline() {
        boolean isOnline = false;
        if (!isInitialized() || instance.service == null) {
            isOnline = false;
        } else {
            isOnline = instance.service.isOnline();
        }
        return isOnline;
    }

    /**
     * 当前SDK是否已经被CMCC定位过
     *
     * @return true - 已定位过
     * false - 未定位
     */
    public static boolean isCmccLocationed(Context context) {
        if (!isInitialized()) {

            return false;
        } else {
            // Reads through a new PreferenceStore for the given context; a missing or empty name
            // returns false, any other stored name returns true.
            String name = new PreferenceStore(context).getString("pref_current_location_cmccacname", "");
            if ("".equals(name)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Empty string when uninitialized or not yet bound, otherwise the service's value.
     */
    public static String getProvince() {
        if (!isInitialized() || instance.service == null) {
            return "";
        } else {
            return instance.service.getUserProvince();
        }
    }

    public static String getCityCode() {
        if (!isInitialized() || instance.service == null) {
            return "";
        } else {
            // Returns the service's CMCC location name for the city code.
            return instance.service.getCmccLocationName();
        }
    }

    /**
     * 停止自动上网
     */
    public static void disableNotification() {
        if (isInitialized() && instance.service != null) {
            instance.service.setNotifyWlanConnected(false);
        }
    }

    /**
     * 开启自动上网
     */
    public static void enableNotification(int iconId) {
        if (isInitialized() && instance.service != null) {
            instance.service.setNotificationIcon(iconId);
            instance.service.setNotifyWlanConnected(true);
        }
    }

    public static void handleWifiRequest(Context ctx) {
        if (isInitialized()) {
            // The map turns the connection state into a case number: INITIAL gives 1 and starts a
            // request with no SSID, AUTHENTICATED gives 5 and disconnects; CONNECTING (2),
            // CHECKING (3), AUTHENTICATING (4) and any other state (0) fall to default, which
            // reports error 1009 to each service listener.
            switch (getStateSwitchMap()[AppState.getInstance(ctx).connectionState.ordinal()]) {
                case 1:
                    instance.requestService(null);
                    break;

                case 5:
                    stopWifiService();
                    break;

                default:
                    WiFiWorker worker = instance;
                    if (worker.serviceListeners != null) {
                        for (int i = 0; i < worker.serviceListeners.size(); i++) {
                            ((WifiServiceListener) worker.serviceListeners.get(i)).onRequestWifiServiceFailed(1009, "系统正在处理中，请稍候！");
                        }

                    }
                    break;
            }
        }
    }

    public static String getRecommandSSID(Context ctx) {
        if (isInitialized()) {
            return AppState.getInstance(ctx).recommendSsid;
        } else {
            return null;
        }
    }

    /**
     * 设置当前用户ID
     */
    public static void setCurrentUserId(Context ctx, String mobile) {
        PreferenceStore prefStore = new PreferenceStore(ctx);
        prefStore.putString(PrefKeys.prefAppCurrentUserId, mobile);
    }

    /**
     * Clears the list in place without calling notifyServiceListeners.
     */
    public static void unregisterAllServiceListeners() {
        if (isInitialized()) {
            instance.serviceListeners.clear();
        }
    }

    /**
     * Skipped without notice while the service is unbound.
     */
    private void requestService(String recommendSSID) {
        if (service != null) {
            service.requestWifi(recommendSSID);
        }
    }

    public static void stopWifiService() {
        if (isInitialized() && instance.service != null) {
            instance.service.disconnect();
        }
    }

    /**
     * Package-visible so WorkerServiceConnection can push the state when the bind completes;
     * before that it does nothing and the listeners stay held here.
     */
    final void notifyServiceListeners() {
        if (service != null) {
            service.setListeners(serviceListeners);
            service.setDisconnectedListener(disconnectedListener);
        }
    }

    /**
     * Each call starts a new thread; each thread reads the listener field at the moment it finds
     * the service, not when it was started.
     */
    private void startScanThread() {
        Thread scanThread = new Thread(new ScanResultTask(this));
        scanThread.start();
    }

    private void startStatusDetailThread() {
        Thread thread = new Thread(new StatusDetailTask(this));
        thread.start();
    }

    /**
     * Built lazily on first use and cached; states without an entry keep 0. Each assignment has
     * its own try, so a constant missing from ConnectionState at run time leaves only that slot at
     * 0 instead of failing the whole map.
     */
    private static int[] getStateSwitchMap() {
        int[] statesMap = stateSwitchMap;
        if (statesMap == null) {

            statesMap = new int[ConnectionState.values().length];
            try {
                statesMap[ConnectionState.AUTHENTICATED.ordinal()] = 5;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                statesMap[ConnectionState.AUTHENTICATING.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                statesMap[ConnectionState.CHECKING.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                statesMap[ConnectionState.CONNECTING.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                statesMap[ConnectionState.INITIAL.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }
            stateSwitchMap = statesMap;
        }
        return statesMap;
    }
}
