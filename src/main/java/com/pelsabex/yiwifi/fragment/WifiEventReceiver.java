package com.pelsabex.yiwifi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * Forwards connectivity changes and new scan results to the fragment. It is registered before the
 * views exist and stays registered while they are gone, so events without a view are skipped.
 */
class WifiEventReceiver extends BroadcastReceiver {

    final WifiEnabledFragment fragment;

    WifiEventReceiver(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getView() == null) {
            return;
        }
        String action = intent.getAction();
        // Any other action is ignored; calling equals on the constant handles an intent with no
        // action.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            fragment.onConnectivityChanged(context, intent);
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // Scan results only refresh the list, while connectivity changes also pass the context
            // and intent.
            fragment.updateWifiList();
        }
    }
}
