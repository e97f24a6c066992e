/*
 * Handler that drives periodic Wi-Fi scans: message 0 calls startScan and reposts itself every
 * 6000 ms, and a Wi-Fi lock is held while the loop runs. start begins the loop only if scanning is
 * true and no message 0 is pending. stop releases the lock and removes pending messages. disable
 * clears the flag, so later start calls do nothing until enable.
 */
package com.pelsabex.yiwifi.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

public class WifiScanner extends Handler {
    private static String WIFI_LOCK_TAG = "wifilockkey";
    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;
    public boolean scanning = true;

    public WifiScanner(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = this.wifiManager.createWifiLock(WifiScanner.WIFI_LOCK_TAG);
    }

    public void enable() {
        scanning = true;
    }

    public void disable() {
        scanning = false;
        stop();
    }

    public void start() {
        if (scanning) {
            acquireLock();
            if (!hasMessages(0)) {
                sendEmptyMessage(0);
            }
        }
    }

    public void stop() {
        releaseLock();
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message message) {
        wifiManager.startScan();
        sendEmptyMessageDelayed(0, 6000);
    }

    private void acquireLock() {
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    private void releaseLock() {
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

}
