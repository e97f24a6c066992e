/*
 * ResultCallback that ignores the result value. It removes its id from AppState's scheduledTasks
 * and then sends an empty message whose what equals that id.
 */
package com.pelsabex.android.sdk.portal;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;

final class MessageCallback implements ResultCallback {

	private final Context context;
	private final int callbackId;
	private final Handler handler;

	MessageCallback(Context context, int callbackId, Handler handler) {
		this.context = context;
		this.callbackId = callbackId;
		this.handler = handler;
	}

	@Override
	public final void onResult(Object results) {
		Logger.debug("callback:" + callbackId);
		// Removal happens before the message is queued, so the handler already sees the id as no
		// longer scheduled.
		AppState.getInstance(context).scheduledTasks.remove(Integer.valueOf(callbackId));
		handler.sendEmptyMessage(callbackId);
	}
}
