/*
 * Wraps ConnectivityManager and WifiManager for Wi-Fi state, scans, the shared Wi-Fi lock and
 * mobile-data switches, and keeps a route over the mobile HIPRI network. startRouting sets
 * routingActive and starts a RoutingLoop thread, which calls ensureMobileRoute again and again.
 * That method requests the HIPRI feature and, when further setup is signalled, uses addRoute to
 * wait for HIPRI and request a host route. stopRouting clears the flag, stops the feature and
 * interrupts the thread. Hidden mobile-data methods are reached by reflection.
 */
package com.pelsabex.android.sdk.service.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WifiNetworkManager {

    ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private Context context;
    /**
     * Tag passed to createWifiLock.
     */
    private static String wifiLockKey = "wifilock_key";
    /**
     * Shared with RoutingLoop and read across threads. Clearing it is the only thing that ends the
     * loop and addRoute's wait.
     */
    AtomicBoolean routingActive = new AtomicBoolean(false);
    private Thread routingThread = null;

    public WifiNetworkManager(Context context) {
        super();

        this.context = context;
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns the connected Wi-Fi SSID without quotes, so "\"Home\"" becomes "Home". Returns ""
     * when Wi-Fi is not connected or no SSID is reported.
     */
    public final String getCurrentSsid() {
        String ssid = null;
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo != null && networkInfo.isConnected() ) {
            ssid = wifiManager.getConnectionInfo().getSSID();
        }

        if (ssid == null) {
            return "";
        }

        return ssid.replace("\"", "");
    }

    /**
     * The lock is kept in AppState so that every instance shares one. It is created once, and
     * acquire is skipped while the lock is already held, so repeated calls do not stack extra
     * holds.
     */
    public final void acquireWifiLock(Context context) {

        WifiManager.WifiLock wifiLock = AppState.getInstance(context).wifiLock;

        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(wifiLockKey);
            AppState.getInstance(context).wifiLock = wifiLock;
        }

        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * Static so it can be called without an instance. It does nothing if no lock was ever created
     * or the lock is not held.
     */
    public static void releaseWifiLock(Context context) {

        WifiManager.WifiLock wifiLock = AppState.getInstance(context).wifiLock;
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public final void setMobileDataEnabled(boolean enabled) {

        // Enabling is skipped when mobile data is already connected or connecting. Disabling
        // always goes ahead.
        if (enabled) {
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.isConnectedOrConnecting()) {
                return;
            }
        }

        try {
            // setMobileDataEnabled is looked up by name among the public methods, and the first
            // match is invoked. If nothing matches, nothing happens, and any reflection failure is
            // logged and swallowed.
            for (Method method : connectivityManager.getClass()
                    .getMethods()) {
                if ("setMobileDataEnabled".equals(method.getName())) {
                    method.setAccessible(true);
                    method.invoke(connectivityManager, enabled);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("error:mobile connect:" + e);
        }
    }


    public final boolean isWifiEnabled() {
        return this.wifiManager.isWifiEnabled();
    }

    public final NetworkInfo getActiveNetworkInfo() {
        return this.connectivityManager.getActiveNetworkInfo();
    }

    /**
     * True only when the background data setting is on and some network is active.
     */
    public final boolean isBackgroundDataEnabled() {
        return connectivityManager.getBackgroundDataSetting()
                && connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Wi-Fi counts as connected when it is the active network. Otherwise the Wi-Fi network info
     * must report connected.
     */
    public final boolean isWifiConnected() {
        boolean connected;
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            connected = true;
        } else {
            final NetworkInfo networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connected = networkInfo != null && networkInfo.isConnected();
        }
        return connected;
    }

    public final void startWifiScan() {
        this.wifiManager.startScan();
    }

    public final List<ScanResult> getScanResults() {
        return this.wifiManager.getScanResults();
    }

    /**
     * Returns false when getMobileDataEnabled is missing or the reflective call fails.
     */
    public final boolean isMobileDataEnabled() {
        boolean status = false;
        try {
            Class<?> cls = Class.forName(this.connectivityManager
                    .getClass().getName());
            Method method = cls.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            status = ((Boolean) method.invoke(
                    this.connectivityManager)).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * stopRouting must follow a call to this method, because it dereferences routingThread.
     */
    public final void startRouting() {
        routingActive.set(true);
        this.routingThread = new Thread(new RoutingLoop(this));
        this.routingThread.start();

    }

    public final void stopRouting() {
        // The flag is cleared before the interrupt, so a woken loop or addRoute wait sees false
        // and exits.
        routingActive.set(false);
        connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
        this.routingThread.interrupt();
        this.routingThread = null;
    }

    /**
     * A null manager is logged and gives false.
     */
    public final boolean isMobileConnected() {
        if (connectivityManager == null) {
            Logger.debug(
                    "ConnectivityManager is null, cannot try to force a mobile connection");
        } else {
            // A device without a mobile radio has no info for the HIPRI mobile type.
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
            if (netInfo != null && netInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Waits up to 30 one-second polls for HIPRI to reach CONNECTED, quitting early if
     * routingActive clears. It then resolves the address and requests a route to it over HIPRI.
     * Returns false on stop, timeout, failed lookup or a route that was not added.
     */
    private boolean addRoute(String address) {
        boolean routeAdded = false;

        if (connectivityManager == null) {
            Logger.debug(
                    "ConnectivityManager is null, cannot try to force a mobile connection");
            return routeAdded;
        }
        try {
        // i advances only after a full sleep, so the wait lasts at most about 30 seconds. An
        // interrupt ends the wait at once, and control falls through to the checks below.
        for (int i=0; this.routingActive.get() && i < 30; ) {
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
            NetworkInfo.State netState = netInfo == null ? NetworkInfo.State.UNKNOWN : netInfo.getState();
            Logger.info("Waiting for mobile data on. State " + netState);
            if (netState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                break;
            }
            Thread.sleep(1000L);

            i += 1;
        }
        } catch (InterruptedException e) {
        }

        // A stop during the wait returns here without requesting any route.
        if (!this.routingActive.get()) {
            Logger.debug("Mobile data is turned off while waiting for routing.");
            return routeAdded;
        }

        NetworkInfo mobileInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
        NetworkInfo.State netState = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();

        if (netState.compareTo(NetworkInfo.State.CONNECTED) != 0) {
            Logger.error("Mobile data is still turned off after 30 sec of waiting.");
            return routeAdded;
        }

        Logger.info("Adding routing for " + address);

        InetAddress inetAddress = resolveHost(address);
        if (inetAddress == null) {
            Logger.error("Failed to resolve " + address);
            return routeAdded;
        }

        byte[] addressBytes = inetAddress.getAddress();
        int ipAddr = 0xFF000000 & addressBytes[3] << 24
                | 0xFF0000 & addressBytes[2] << 16
                | 0xFF00 & addressBytes[1] << 8
                | 0xFF & addressBytes[0];

        // The route request is made only below Lollipop. On later versions routeAdded stays false
        // and the error below is logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            routeAdded = connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, ipAddr);
        }

        Logger.debug("requestRouteToHost result: " + routeAdded);
        if (!routeAdded) {
            Logger.error("Wrong requestRouteToHost result: expected true, but was false");
        }

        return routeAdded;
    }

    // Brings up the HIPRI mobile feature and, when needed, adds a route over it
    static boolean ensureMobileRoute(WifiNetworkManager manager) {
        boolean netOp = false;

        if (manager.connectivityManager == null) {
            Logger.debug(
                    "ConnectivityManager is null, cannot try to force a mobile connection");
        } else {
            NetworkInfo netInfo = manager.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
            // A HIPRI network that is already CONNECTING counts as success without a new request.
            if (netInfo != null && netInfo.getState().compareTo(NetworkInfo.State.CONNECTING) == 0) {
                netOp = true;
            } else {
                // A result of -1 gives false, and 0 gives true with no further setup. Any other
                // value leads to addRoute.
                int result = manager.connectivityManager.startUsingNetworkFeature(
                        ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
                if (-1 == result) {
                    Logger.error("Wrong result of startUsingNetworkFeature, maybe problems");
                } else {
                    if (result == 0) {
                        Logger.debug("No need to perform additional network settings");
                        netOp = true;
                    } else {
                        netOp = manager.addRoute("s.example");
                    }
                }
            }
        }

        return netOp;
    }

    /**
     * Returns null when the name cannot be resolved, and addRoute checks for that.
     */
    private static InetAddress resolveHost(String address) {
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
        }
        return inetAddress;
    }

}
