/*
 * Relays each received broadcast, with its context and intent, to
 * ConnectActivity.onWifiStateChanged; which intents arrive depends on the filter used when the
 * receiver is registered.
 */
package com.pelsabex.yiwifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectReceiver extends BroadcastReceiver {
	final ConnectActivity connectActivity;

	ConnectReceiver(ConnectActivity connectActivity) {
		this.connectActivity = connectActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.connectActivity.onWifiStateChanged(context, intent);
	}
}
