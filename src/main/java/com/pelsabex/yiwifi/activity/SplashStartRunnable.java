/*
 * Delayed task that calls SplashActivity.enterConnect when the splash's handler runs it.
 */
package com.pelsabex.yiwifi.activity;

class SplashStartRunnable implements Runnable {
	final SplashActivity splashActivity;

	SplashStartRunnable(SplashActivity aSplashActivity) {
		splashActivity = aSplashActivity;
	}

	@Override
	public void run() {
		splashActivity.enterConnect();
	}

}
