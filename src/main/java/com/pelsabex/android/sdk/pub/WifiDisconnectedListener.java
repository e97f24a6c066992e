/*
 * Listener with a single no-argument Wi-Fi disconnect callback.
 */
package com.pelsabex.android.sdk.pub;

public interface WifiDisconnectedListener {
	void onWifiDisconnected();
}
