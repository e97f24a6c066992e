/*
 * Timer callback that, on each tick while Wi-Fi is connected, calls WifiAccountService.heartbeat,
 * so the network work runs on the executor rather than on the Timer thread.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import java.util.TimerTask;

/** 
 * 心跳定时任务
 */
final class HeartbeatTimerTask extends TimerTask {
	private WifiAccountService owner;
	private final Handler handler;

	HeartbeatTimerTask(WifiAccountService owner, final Handler handler) {
		super();
		this.owner = owner;
		this.handler = handler;
	}

	/** 
	 * 定时发送心跳消息
	 */
	@Override
	public final void run() {
		if ( owner.connectionChecker.isWifiConnected() ) {
			owner.heartbeat(handler);
		}
	}
}
