/*
 * Receives the outcome of device registration, logs which result code arrived (5, 6, 10 or 500),
 * and in every case schedules the splash's enter step one second later.
 */
package com.pelsabex.yiwifi.activity;

import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.util.Logger;

class SplashInitHandler extends Handler {
	final SplashActivity splashActivity;

	SplashInitHandler(SplashActivity aSplashActivity) {
		splashActivity = aSplashActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 5: {
				Logger.debug("client init succeed");
				break;
			}

			case 6:
				Logger.debug("init exception failed");
				break;
				
			case 10:
				Logger.debug("init failed");
				break;
				
			case 500: {
				Logger.debug("Network disabled.");
				break;
			}
		}
		
		// This sits outside the switch, so unknown codes also continue to the next screen.
		splashActivity.delayHandler.postDelayed(splashActivity.enterRunnable, 1000);

	}
}
