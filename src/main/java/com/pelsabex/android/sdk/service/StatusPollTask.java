/*
 * Starts a Wi-Fi scan every 8 seconds while the service's scanning flag is set, and returns once
 * the flag is found cleared.
 */
package com.pelsabex.android.sdk.service;

final class StatusPollTask implements Runnable {
	
	private PelsaBexService service;
	
	StatusPollTask(PelsaBexService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		while (true) {
			if (this.service.scanning.get()) {
				this.service.wifiSdk.startWifiScan();
				try {
					Thread.sleep(8000); // 每8秒刷新一次
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop checks scanning again and keeps
					// scanning if it is still set.
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
	}
}
