/*
 * Copies each SDK status code and message into the fragment's state and schedules refreshTask on
 * uiHandler 500 ms later to redraw it.
 */
package com.pelsabex.yiwifi.fragment;

import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;

class WifiStatusDetailForwarder implements IWifiStatusDetailListener {

    final WifiEnabledFragment fragment;

    WifiStatusDetailForwarder(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPostMessage(int code, String message) {
        fragment.state = code;
        fragment.stateMessage = message;
        fragment.uiHandler.postDelayed(fragment.refreshTask, 500);
    }
}
