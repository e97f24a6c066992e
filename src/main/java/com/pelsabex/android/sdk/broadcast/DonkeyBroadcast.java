/*
 * Forwards each broadcast it receives to PelsaBexService: the broadcast intent is tagged with an
 * "action" extra of AppConstants.policyDonkey and sent as the "intent" extra of a service-start
 * intent.
 */
package com.pelsabex.android.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.service.PelsaBexService;

/**
 * 处理Donkeywifi的事件
 */
public class DonkeyBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.debug("Receive broadcast event: " + intent.getAction());

        //将该广播发到service做进一步处理
        intent.putExtra("action", AppConstants.policyDonkey);
        final Intent originalIntent = new Intent(context, PelsaBexService.class);
        originalIntent.putExtra("intent", intent);
        context.startService(originalIntent);
    }


}
