package com.pelsabex.android.sdk.service;

final class DelayedLoginTask implements Runnable {

	private PelsaBexService service;
	
	private String ssid;
	private int requestType;
	
	DelayedLoginTask(PelsaBexService service) {
		this.service = service;
	}
	
	/**
	 * Must be set before run, because run passes requestType straight to requestAccount.
	 */
	public final void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	
	public final void setSsid(String ssid) {
		this.ssid = ssid;
	}

	@Override
	public final void run() {
		try {
			// Polls at most 30 times, about 1 second apart, and stops early once wakeLockActive is
			// cleared. If mobile data never connects, no account is requested.
			for (int i = 0, len = 30; this.service.wakeLockActive.get() && i < len; i++) {
				if (this.service.wifiSdk.isMobileConnected()) {
					// Waits 2 seconds once mobile data is seen connected, requests once, then leaves the
					// loop.
					Thread.sleep(2000); // 等待2秒后请求账号
					this.service.wifiSdk.requestAccount(ssid, requestType, this.service.loginHandler);
					break;
				} else {
					Thread.sleep(1000);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
