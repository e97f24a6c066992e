/*
 * On message 1 it opens the system Wi-Fi picker through ACTION_PICK_WIFI_NETWORK. It is the
 * fragment's wifiPickerHandler, which WifiErrorHandler gives to its 1003 dialog.
 */
package com.pelsabex.yiwifi.fragment;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

class WifiPickerHandler extends Handler {

    final WifiEnabledFragment fragment;

    WifiPickerHandler(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }

        switch (msg.what) {
            case 1:
                fragment.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                break;
        }
    }
}
