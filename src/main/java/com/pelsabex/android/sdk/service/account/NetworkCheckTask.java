/*
 * Waits, probes internet reachability, and turns the HTTP status into a connection state and a
 * handler message. A 200 marks online (status 1, message 80). A 302 marks a portal redirect
 * (status 3, message 100); a non-empty redirect URL is saved through saveAcLocation and put in the
 * bundle. Anything else, or an IOException, marks offline (status 2, message 90). loginInProgress
 * is cleared after the probe and on either caught exception.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.network.NetworkChecker;

import java.io.IOException;

// 网络检测
final class NetworkCheckTask implements Runnable {
	
	private WlanService owner;
	
	private final long delayMillis;
	private final boolean[] checkFlags;
	private final Handler handler;
	
	NetworkCheckTask(WlanService owner, long delayMillis, boolean[] checkFlags, Handler handler) {
		this.owner = owner;
		this.delayMillis = delayMillis;
		this.checkFlags = checkFlags;
		this.handler = handler;
	}

	@Override
	public final void run() {
		String[] checkResult = null;
		try {
			// The wait is the owner's baseDelayMillis plus this task's delay. For example, 3000 +
			// 2000 gives a 5000 ms sleep.
			Thread.sleep(this.owner.baseDelayMillis + this.delayMillis);
			
			// A true first flag selects the single NCSI probe; a null or empty array, or a false
			// first flag, falls back to checkMultiple.
			if (this.checkFlags != null && !(this.checkFlags.length == 0) && this.checkFlags[0]) {
				if (this.checkFlags[0]) { // NCSI
					checkResult = NetworkChecker.checkNcsi();
				}
			} else {
				checkResult = NetworkChecker.checkMultiple();
			}
			
			AppState.getInstance(WlanService.appContext).loginInProgress = false;
			
			// 记录日志
			Logger.debug("network check -> http status code:" + checkResult[0] + "," + checkResult[1]);
			
			if ("200".equals(checkResult[0])) { // 联外网正常
				AppState.getInstance(WlanService.appContext).connectionStatus = 1; // 在线

				if (handler != null) {
					handler.sendEmptyMessage(80);
				}
			} else if ("302".equals(checkResult[0])) { // 需重定向登录
				AppState.getInstance(WlanService.appContext).connectionStatus = 3;
				if (handler != null) {
					// An empty redirect URL sends 100 with no bundle, so handlers must allow a
					// missing "url".
					if ("".equals(checkResult[1])) {
						handler.sendEmptyMessage(100);
					} else {
						WlanService.saveAcLocation(owner, WlanService.appContext, checkResult[1]);
						
						Message msg = new Message();
						msg.what = 100;
						Bundle bundle = new Bundle();
						bundle.putString("url", checkResult[1]);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}
			} else { // 检测未通过
				AppState.getInstance(WlanService.appContext).connectionStatus = 2;
				if (handler != null) {
					handler.sendEmptyMessage(90);
				}
			}
		} catch (IOException e) { // 联外网失败
			AppState.getInstance(WlanService.appContext).loginInProgress = false;
			AppState.getInstance(WlanService.appContext).connectionStatus = 2; 
			if (handler != null) {
				handler.sendEmptyMessage(90);
			}
			e.printStackTrace();
		} catch (InterruptedException e) {
			// An interrupted wait sends no message and leaves connectionStatus as it was.
			AppState.getInstance(WlanService.appContext).loginInProgress = false;
			e.printStackTrace();
		}
	}
}
