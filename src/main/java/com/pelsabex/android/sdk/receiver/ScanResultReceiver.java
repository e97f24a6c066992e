/*
 * Reacts to Wi-Fi scan results while the screen is on. It sorts them with WifiLevelComparator and
 * walks them in that order. It sends message 1010 with the first qualifying SSID, or 1015 when
 * none qualifies.
 */
package com.pelsabex.android.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.comparator.WifiLevelComparator;
import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.WifiUtil;
import com.pelsabex.android.sdk.service.WifiSdk;

import com.pelsabex.yiwifi.data.PreferenceStore;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ScanResultReceiver implements ActionReceiver {
    private Handler handler;
    private PreferenceStore preferences;
    private WifiSdk service;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (this.preferences == null) {
            this.preferences = new PreferenceStore(context);
        }
        // Scans arriving while AppState reports the screen off are ignored, so no message is sent.
        if ("android.net.wifi.SCAN_RESULTS".equals(intent.getAction()) && AppState.getInstance(context).screenOn) {
            List wifiList = this.service.getScanResults();
            Collections.sort(wifiList, new WifiLevelComparator());
            Iterator iterator = wifiList.iterator();
            ScanResult scanResult;
            // Find the first open, known network with a strong enough signal
            do {
                if (!iterator.hasNext()) {
                    this.handler.sendEmptyMessage(1015);
                    return;
                }
                scanResult = (ScanResult) iterator.next();
            } while (WifiUtil.getSecurityType(scanResult) != 0 || !this.service.isSupported(scanResult.SSID) || scanResult.level < AppConstants.minSignalDbm);
            Message message = new Message();
            message.what = 1010;
            // The SSID travels in the message's data bundle under the key "ssid".
            message.getData().putString("ssid", scanResult.SSID);
            this.handler.sendMessage(message);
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
