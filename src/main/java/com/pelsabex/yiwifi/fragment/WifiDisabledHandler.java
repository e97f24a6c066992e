/*
 * On message 3456, the code WifiDisabledRetryListener schedules, it switches the fragment to its
 * disabled view.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

class WifiDisabledHandler extends Handler {

    final WifiDisabledFragment fragment;

    WifiDisabledHandler(WifiDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 3456) {
            fragment.showDisabled();
        }
    }
}
