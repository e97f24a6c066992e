/*
 * Keeps AppState.screenOn in step with screen broadcasts; ScanResultReceiver checks it before
 * acting on scans. On unlock, it also re-enables all networks through WifiHelper when Wi-Fi is on.
 */
package com.pelsabex.android.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.WifiHelper;
import com.pelsabex.android.sdk.service.WifiSdk;

public final class ScreenReceiver implements ActionReceiver {
    private WifiSdk service;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.SCREEN_ON".equals(action)) {
            AppState.getInstance(context).screenOn = true;
        } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
            AppState.getInstance(context).screenOn = false;
        } else if ("android.intent.action.USER_PRESENT".equals(action)) {
            AppState.getInstance(context).screenOn = true;
            // Needs setService to have run before an unlock broadcast arrives.
            if (this.service.isWifiEnabled()) {
                new WifiHelper(context).enableAll();
            }
        }
    }

    @Override
    public final void setHandler(Handler handler) {
    }

    @Override
    public final void setService(WifiSdk service) {
        this.service = service;
    }
}
