/*
 * Wraps WifiManager to manage saved networks: forgetting open ones, adding and switching to an
 * open SSID, re-enabling all saved networks, and dropping the current one. "Open" means
 * WifiUtil.getConfigSecurityType returns 0. Each method that lists saved networks returns early if
 * that list is null.
 */
package com.pelsabex.android.sdk.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Iterator;
import java.util.List;

public final class WifiHelper {

	private WifiManager wifiManager;

	public WifiHelper(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The &= does not short-circuit, so saveConfiguration runs even when removal fails. The result
	 * is true only if both steps succeed.
	 */
	private boolean removeAndSave(int netId) {
		boolean removed = wifiManager.removeNetwork(netId);
		removed &= wifiManager.saveConfiguration();
		return removed;
	}

	/**
	 * Removes every saved open network, ignoring each removal's result, then saves once after the
	 * loop.
	 */
	public final void forgetOpenNetworks() {
		List configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks == null) {
			return;
		}
		Iterator iterator = configuredNetworks.iterator();
		do {
			if (iterator.hasNext() != true) {
				wifiManager.saveConfiguration();
				return;
			}
			WifiConfiguration config = (WifiConfiguration) iterator.next();
			if (WifiUtil.getConfigSecurityType(config) == 0) {
				wifiManager.removeNetwork(config.networkId);
			}
		} while (true);

	}

	/**
	 * Builds an open configuration for the SSID, removes at most one saved open entry with the
	 * same SSID, adds the new entry, and enables it while disabling the others. If the add fails,
	 * nothing is enabled.
	 */
	public final void connectOpen(String targetSSID) {
		Logger.debug((new StringBuilder("Connecting to Open WiFi: "))
				.append(targetSSID).toString());

		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration stores SSIDs quoted, e.g. Lab becomes "Lab" with the quotes, which is
		// the same form as saved.SSID in the comparison below.
		config.SSID = WifiUtil.quote(targetSSID);
		// Sets status 1 (DISABLED) and priority 40 on the new network entry.
		config.status = WifiConfiguration.Status.DISABLED;
		config.priority = 40;

		List configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks != null) {
			// forget an existing open network with the same SSID first
			Iterator it = configuredNetworks.iterator();
			// Only the first matching entry is removed because of the break; secured entries with
			// the same SSID are kept.
			while (it.hasNext()) {
				WifiConfiguration saved = (WifiConfiguration) it.next();
				if (config.SSID.equals(saved.SSID)
						&& WifiUtil.getConfigSecurityType(saved) == 0) {
					boolean success = removeAndSave(saved.networkId);
					Logger.debug((new StringBuilder("forget network result is\uff1a "))
							.append(success).toString());
					break;
				}
			}
		}

		// With only NONE key management set, getConfigSecurityType finds no PSK or EAP bit on this
		// entry.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		config.allowedAuthAlgorithms.clear();
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		// addNetwork returns -1 on failure, which skips the enable step.
		int netId = wifiManager.addNetwork(config);
		Logger.debug((new StringBuilder("New networkId is: ")).append(netId)
				.toString());
		if (netId != -1) {
			// Passing true disables every other saved network so the device tries only this one.
			wifiManager.enableNetwork(netId, true);
		}
	}

	/**
	 * Re-enables every saved network with disableOthers false, reversing the exclusive enable done
	 * in connectOpen, then saves.
	 */
	public final void enableAll() {
		List configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks == null) {
			return;
		}
		Iterator iterator = configuredNetworks.iterator();
		do {
			if (iterator.hasNext() != true) {
				wifiManager.saveConfiguration();
				return;
			}
			WifiConfiguration config = (WifiConfiguration) iterator.next();
			wifiManager.enableNetwork(config.networkId, false);
		} while (true);
	}

	public final void disconnect() {
		wifiManager.disconnect();
	}

	/**
	 * Looks up the connected network's saved entry. An open entry is removed and saved; any other,
	 * including one not found, is disabled and disconnected but stays saved.
	 */
	public final void forgetCurrent() {

		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null) {
			return;
		}
		int netId = info.getNetworkId();
		// A negative id means the current connection has no saved network to act on.
		if (netId < 0) {
			return;
		}
		List configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks == null) {
			return;
		}
		Iterator iterator = configuredNetworks.iterator();
		// Stays -1 when no saved entry matches, which leads to the disable-and-disconnect branch.
		int secType = -1;
		do {
			if (iterator.hasNext() != true) {
				break;
			}
			WifiConfiguration config = (WifiConfiguration) iterator.next();
			if (netId == config.networkId) {
				secType = WifiUtil.getConfigSecurityType(config);
				break;
			}
		} while (true);

		if (secType == 0) {
			removeAndSave(netId);
		} else {
			wifiManager.disableNetwork(netId);
			wifiManager.disconnect();
		}
	}

}
