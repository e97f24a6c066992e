/*
 * Forwards each broadcast it receives to PelsaBexService without logging, tagging the intent with
 * an "action" extra of AppConstants.policyScan and passing it as the service intent's "intent"
 * extra.
 */
package com.pelsabex.android.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.service.PelsaBexService;

/**
 * 处理扫描到WiFi热点的事件
 */
public class ScanResultBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        intent.putExtra("action", AppConstants.policyScan);
        final Intent originalIntent = new Intent(context, PelsaBexService.class);
        originalIntent.putExtra("intent", intent);
        context.startService(originalIntent);
    }

}
