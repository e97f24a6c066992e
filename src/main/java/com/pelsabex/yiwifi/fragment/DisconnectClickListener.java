package com.pelsabex.yiwifi.fragment;

import android.view.View;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.yiwifi.util.WifiUtils;

/**
 * Disconnect only acts while connected and the SSID is non-empty.
 */
class DisconnectClickListener implements View.OnClickListener {

    final WifiEnabledFragment fragment;

    DisconnectClickListener(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.wifiController.isNetworkConnected()) {
            String currentSsid = fragment.wifiController.getCurrentSsid();
            if (!"".equals(currentSsid)) {
                // Known carrier SSIDs go offline through the service, with state 14 shown
                // while it stops. Others just reset the connector and set state 1, with no
                // refresh.
                if (WifiUtils.isKnownSsid(currentSsid)) {
                    fragment.state = 14;
                    fragment.stateMessage = "下线中...";
                    fragment.refreshStatus();
                    PelsaBex.stopWifiService(fragment.context);
                } else {
                    fragment.wifiConnector.disconnectCurrent();
                    fragment.state = 1;
                }
            }
        }
    }
}
