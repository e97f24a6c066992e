/*
 * Receives SDK service callbacks and keeps the fragment's online flag and online-time view in step
 * with them. Stop success hides the time. Request success re-reads the online state and, if
 * unbound, applies the bind manager's max duration. Request failure is forwarded to
 * serviceErrorHandler, and time updates show the time once online.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.android.sdk.pub.WifiServiceListener;

class WifiServiceEventListener implements WifiServiceListener {

    final WifiEnabledFragment fragment;

    WifiServiceEventListener(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStopWifiServiceSucceed(String ssid, int authType) {
        fragment.online = false;
        fragment.onlineTimeText.setVisibility(View.GONE);
    }

    @Override
    public void onStopWifiServiceFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void onRequestWifiServiceSucceed(String ssid, int authType) {
        fragment.online = PelsaBex.isOnline();
        // The maximum duration is set only for an unbound user.
        if (!fragment.bindManager.isBound()) {
            PelsaBex.setMaxDuration(fragment.bindManager.getMaxDuration());
        }
    }

    @Override
    public void onRequestWifiServiceFailed(int errorCode, String errorMsg) {
        // The null check skips reporting when no error handler has been set yet.
        if (fragment.serviceErrorHandler != null) {
            Message msg = Message.obtain();
            // The SDK's errorCode becomes msg.what unchanged and errorMsg goes under "error", the
            // key the WifiErrorHandler cases read.
            msg.what = errorCode;
            Bundle data = new Bundle();
            data.putString("error", errorMsg);
            msg.setData(data);
            fragment.serviceErrorHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRenewWifiServiceSucceed(String ssid, int authType) {
    }

    @Override
    public void onRenewWifiServiceFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void onUpdateTime(long newTime) {
        // Online status is re-queried on each tick while false, so the first tick after coming
        // online shows the time.
        if (!fragment.online) {
            fragment.online = PelsaBex.isOnline();
        }
        if (fragment.online) {
            fragment.onlineTimeText.setVisibility(View.VISIBLE);
            fragment.showOnlineTime(newTime);
        }
    }
}
