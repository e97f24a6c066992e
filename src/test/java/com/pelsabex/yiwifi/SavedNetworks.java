package com.pelsabex.yiwifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's saved networks as Android keeps them: updateNetwork with only some fields set (the
 * app raises a saved network's priority so) changes those fields of the saved network, where
 * Robolectric's shadow would replace the whole network.
 */
@Implements(WifiManager.class)
public class SavedNetworks extends ShadowWifiManager {
	@Implementation
	@Override
	protected int updateNetwork(WifiConfiguration config) {
		WifiConfiguration saved = getWifiConfiguration(config.networkId);
		// Only a config without an SSID counts as a priority change; one with an SSID, or one
		// whose id is not saved, goes to the shadow, which replaces the whole network.
		if (config.SSID == null && saved != null) {
			saved.priority = config.priority;
			config = saved;
		}
		return super.updateNetwork(config);
	}
}
