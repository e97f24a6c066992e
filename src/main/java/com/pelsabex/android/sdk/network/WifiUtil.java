/*
 * Maps Wi-Fi security to small codes: 0 OPEN, 1 WEP, 2 PSK, 3 EAP, matching the indexes of
 * securityNames. Scan results are classified from their capabilities text and saved configurations
 * from their key-management bits and first WEP key.
 */
package com.pelsabex.android.sdk.network;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

public final class WifiUtil {

	private static String securityNames[] = { "OPEN", "WEP", "PSK", "EAP" };

	public static int getSecurityType(ScanResult scanResult) {

		int securityType;
		securityType = 0;
		// Checked in order WEP, PSK, EAP, e.g. "[WPA2-PSK-CCMP][ESS]" gives 2 and "[ESS]" gives 0.
		if (scanResult.capabilities.contains("WEP")) {
			securityType = 1;
		} else if (scanResult.capabilities.contains("PSK")) {
			securityType = 2;
		} else if (scanResult.capabilities.contains("EAP")) {
			securityType = 3;
		} else {
			securityType = 0;
		}
		return securityType;
	}

	public static int getConfigSecurityType(WifiConfiguration config) {

		int securityType;
		securityType = 0;

		// PSK is tested before EAP or 802.1X, and a WEP key only counts when neither is set.
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
			securityType = 2;
		else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
			securityType = 3;
		else if (config.wepKeys[0] != null)
			securityType = 1;
		else
			securityType = 0;

		return securityType;
	}

	/**
	 * Wraps the text in double quotes without escaping, e.g. Lab becomes "Lab".
	 */
	public static String quote(String targetSSID) {
		return (new StringBuilder("\"")).append(targetSSID).append("\"")
				.toString();
	}

}
