/*
 * Forwards each broadcast it receives to PelsaBexService, tagging the intent with an "action"
 * extra of AppConstants.policyNetwork and passing it as the service intent's "intent" extra.
 */
package com.pelsabex.android.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.service.PelsaBexService;

/**
 * 处理网络事件
 */
public class NetworkBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.debug("Receive broadcast event: " + intent.getAction());

        //将该广播发到service做进一步处理
        intent.putExtra("action", AppConstants.policyNetwork);
        final Intent originalIntent = new Intent(context, PelsaBexService.class);
        // The whole broadcast intent, with its own extras and the added tag, travels as this one
        // Parcelable extra.
        originalIntent.putExtra("intent", intent);
        context.startService(originalIntent);
    }

}
