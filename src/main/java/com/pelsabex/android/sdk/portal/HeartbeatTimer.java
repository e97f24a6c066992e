/*
 * Sends a tick to the handler about once a second through HeartbeatTask until stop is called.
 */
package com.pelsabex.android.sdk.portal;

import android.os.Handler;

import java.util.Timer;

public final class HeartbeatTimer {

	private Timer timer;
	Handler handler;

	public HeartbeatTimer(Handler handler) {
		this.handler = handler;
	}

	public final void start() {
		timer = new Timer();
		HeartbeatTask heartbeatTask = new HeartbeatTask(this);
		// The first tick fires immediately, then one every 1000 ms. Each start creates a new
		// Timer, so stop should be called before starting again.
		timer.schedule(heartbeatTask, 0L, 1000L);
	}

	public final void stop() {
		// Repeated calls do nothing once the timer is null.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
