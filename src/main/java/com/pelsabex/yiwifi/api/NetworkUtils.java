/*
 * Wraps system services fetched once in the constructor and answers questions about the Wi-Fi
 * link: the connected SSID, whether Wi-Fi is on or connected, scan results and the id of a saved
 * network. Every method reads live state from those services on each call, so nothing is cached
 * here.
 */
package com.pelsabex.yiwifi.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.pelsabex.yiwifi.util.WifiUtils;

import java.util.List;

/**
 * Utility class for valuation of current network status.
 */

public class NetworkUtils {
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;

    public NetworkUtils(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns an empty string when Wi-Fi is not connected or the SSID is null; otherwise every
     * double quote is removed, so a reported "Cafe" becomes Cafe.
     */
    public String getCurrentSsid() {
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String ssid = null;
        if (networkInfo != null && networkInfo.isConnected()) {
            ssid = wifiManager.getConnectionInfo().getSSID();
        }
        if (ssid == null) return "";
        return ssid.replace("\"", ""); // strip the quotes around the SSID
    }

    /**
     * Calls the Wi-Fi manager only when the requested state differs from the current one, so
     * enabling while already on does nothing.
     */
    public void setWifiEnabled(boolean enabled) {
        boolean isChange = false;
        if (enabled) {
            if (!isWifiEnabled()) isChange = true;
        } else {
            if (isWifiEnabled()) isChange = true;
        }
        if (isChange) wifiManager.setWifiEnabled(enabled);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public NetworkInfo getActiveNetworkInfo() {
        return connectivityManager.getActiveNetworkInfo();
    }

    public boolean isBackgroundDataEnabled() {
        return connectivityManager.getBackgroundDataSetting() && connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Counts only Wi-Fi: an active Wi-Fi network returns true at once, otherwise the Wi-Fi
     * network's own connected flag decides, so a phone on mobile data alone gets false.
     */
    public boolean isNetworkConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager.getConfiguredNetworks();
    }

    /**
     * Matches on the quoted SSID only, so the bssid argument is ignored. Returns -1 when no
     * saved network matches or the list is null.
     */
    public int findNetworkId(String ssid, String bssid) {
        List<WifiConfiguration> configuredNetworks = getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration conf : configuredNetworks) {
                // The first saved network whose stored SSID equals the quoted form wins, so
                // duplicate entries yield the earliest id in list order.
                if (WifiUtils.quote(ssid).equals(conf.SSID)) {
                    return conf.networkId;
                }
            }
        }
        return -1;
    }
}
