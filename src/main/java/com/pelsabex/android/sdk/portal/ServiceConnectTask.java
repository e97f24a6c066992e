/*
 * Background task that polls the WifiSdk service up to 30 times, once a second, until background
 * data is enabled. It then requests an account for the SSID and security type given in params.
 * setService and setHandler must be called before execute.
 */
package com.pelsabex.android.sdk.portal;

import android.os.AsyncTask;
import android.os.Handler;

import com.pelsabex.android.sdk.service.WifiSdk;

public final class ServiceConnectTask extends AsyncTask {

	private Handler handler;
	private WifiSdk service;

	private Void connectWhenReady(String[] params) {
		// At most 30 checks, about 30 seconds; on timeout no account is requested and the task
		// ends with null.
		for (int i = 0; i < 30; i++) {
			try {
				if (service.isBackgroundDataEnabled()) {
					String wifiName = params[0];
					// params[1] must be integer text such as "2"; other text throws
					// NumberFormatException out of the task.
					int securityType = Integer.parseInt(params[1]);
					service.requestAccount(wifiName, securityType, handler);
					break;
				} else {
					Thread.sleep(1000L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		return null;
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void setService(WifiSdk service) {
		this.service = service;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast needs the varargs array itself to be a String[], e.g. execute(new
		// String[]{ssid, "2"}).
		return connectWhenReady((String[]) params);
	}

}
