/*
 * TimerTask that, on each tick, posts message 0x2222 to the owner's handler, moving each tick from
 * the Timer thread to the handler's thread.
 */
package com.pelsabex.android.sdk.portal;

import java.util.TimerTask;

final class HeartbeatTask extends TimerTask {

	private HeartbeatTimer owner;

	HeartbeatTask(HeartbeatTimer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.handler.sendEmptyMessage(0x2222);
	}
}
