/*
 * On message 1 it connects the selected entry. Any other code clears selectedEntity, so a later
 * WifiConnectHandler message 1 finds nothing to connect.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

class WifiStateHandler extends Handler {

    final WifiEnabledFragment fragment;

    WifiStateHandler(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }

        switch (msg.what) {
            case 1:
                fragment.connectSelected();
                break;

            default:
                fragment.selectedEntity = null;
                break;
        }
    }
}
