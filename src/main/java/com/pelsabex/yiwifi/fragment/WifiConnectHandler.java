/*
 * On message 1 it adds or updates the selected network through the connector.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

class WifiConnectHandler extends Handler {

    final WifiEnabledFragment fragment;

    WifiConnectHandler(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }

        switch (msg.what) {
            case 1:
                // It acts only when an entity is selected, that entity is marked supported, and no
                // network is connected yet, so a repeat message while connected does nothing.
                if (fragment.selectedEntity != null && fragment.selectedEntity.supported
                        && !fragment.wifiController.isNetworkConnected()) {
                    // The second argument is an empty array.
                    fragment.wifiConnector.addOrUpdateNetwork(fragment.selectedEntity.SSID, new String[0]);
                }
                break;
        }
    }
}
