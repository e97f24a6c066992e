/*
 * Turns connectivity and Wi-Fi state broadcasts into handler messages and service calls.
 * lastNetworkType remembers the previous active type, so only transitions act. Leaving Wi-Fi sends
 * 131, resets AppState and releases the Wi-Fi lock. Arriving on Wi-Fi cancels task 40, sends 130,
 * starts a background login, then takes the lock for a supported SSID or resets state otherwise.
 * Wi-Fi switched off sends 1015 and 129.
 */
package com.pelsabex.android.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.service.WifiSdk;

import com.pelsabex.yiwifi.data.PreferenceStore;

public final class WifiStateReceiver implements ActionReceiver {
    private Handler handler;
    /**
     * -1 means no Wi-Fi or mobile network recorded yet, or Wi-Fi was lost with nothing replacing
     * it.
     */
    private int lastNetworkType = -1;
    private PreferenceStore preferences;
    private WifiSdk service;

    private void onWifiDisconnected(Context context) {
        Logger.debug("in wifiDisconnected");
        this.handler.sendEmptyMessage(131);
        resetConnectionState(context);
    }

    /**
     * Message 132 is sent only while the state is still AUTHENTICATED, so it must be checked
     * before the state is set back to INITIAL.
     */
    private void resetConnectionState(Context context) {
        AppState.getInstance(context).failCount = 0;
        if (AppState.getInstance(context).connectionState == ConnectionState.AUTHENTICATED) {
            this.handler.sendEmptyMessage(132);
        }
        AppState.getInstance(context).connectionState = ConnectionState.INITIAL;
        this.service.releaseWifiLock(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (this.preferences == null) {
            this.preferences = new PreferenceStore(context);
        }
        String action = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            NetworkInfo networkInfo = this.service.getNetworkInfo();
            // Null means no active network; only a previous Wi-Fi type counts as a disconnect.
            if (networkInfo == null) {
                if (this.lastNetworkType == ConnectivityManager.TYPE_WIFI) {
                    onWifiDisconnected(context);
                    this.lastNetworkType = -1;
                }
            } else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                Logger.warn("Other OnConnectivityChanged event: networkInfo=" + networkInfo);
            } else {
                int type = networkInfo.getType();
                // 180 and the upload retry happen on every connected event, before and apart from
                // the transition check.
                if (networkInfo.isConnected()) {
                    this.handler.sendEmptyMessage(180);
                    this.service.retryPendingUploads();
                }
                // Wi-Fi then mobile counts as a disconnect and records mobile. Mobile then Wi-Fi
                // takes the login branch. A repeated type only re-records itself.
                if (this.lastNetworkType != type && this.lastNetworkType == ConnectivityManager.TYPE_WIFI) {
                    onWifiDisconnected(context);
                } else if (this.lastNetworkType != type && type == ConnectivityManager.TYPE_WIFI) {
                    PortalHelper.cancelTask(context, 40);
                    this.handler.sendEmptyMessage(130);
                    this.service.loginInBackground(this.handler);
                    String wifiSsid = this.service.getWifiSsid();
                    if (this.service.isSupported(wifiSsid)) {
                        this.service.acquireWifiLock(context);
                    } else {
                        // For an unsupported SSID, the lock is not taken and the connection state
                        // is reset.
                        resetConnectionState(context);
                    }
                    this.lastNetworkType = type;
                    return;
                }
                this.lastNetworkType = type;
            }
        } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
            // Only WIFI_STATE_DISABLED acts; other states and a missing extra (-1) are ignored.
            switch (intent.getIntExtra("wifi_state", -1)) {
                case WifiManager.WIFI_STATE_DISABLED:
                    this.handler.sendEmptyMessage(1015);
                    this.handler.sendEmptyMessage(129);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void setService(WifiSdk service) {
        this.service = service;
    }
}
