/*
 * Static helpers for Wi-Fi data: classifying a saved configuration, scan result or capabilities
 * string into one of four security codes, merging scan results by SSID and capabilities, and
 * mapping SSIDs through CarrierNames. The codes 0 to 3 double as indexes into SECURITY_TYPES.
 */
package com.pelsabex.yiwifi.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import com.pelsabex.yiwifi.constants.CarrierNames;

public class WifiUtils {

    /**
     * Wraps the input in double quotes, the form saved configurations use for SSIDs, so home
     * becomes "home".
     */
    public static String quote(String input) {
        return "\"".concat(input).concat("\"");
    }

    public static String[] SECURITY_TYPES = new String[]{"OPEN", "WEP", "PSK", "EAP"};
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    public static int getSecurityType(WifiConfiguration config) {
        // Key management is checked in order: WPA_PSK wins, then WPA_EAP or IEEE8021X, then a key
        // in WEP slot 0; a configuration with none of these counts as open.
        return config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ?
                SECURITY_PSK: config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X) ?
                SECURITY_EAP: (config.wepKeys[0] != null) ? SECURITY_WEP: SECURITY_NONE;
    }

    public static int getSecurityType(ScanResult result) {
        // Capabilities are matched as substrings with WEP checked first, so [WPA2-PSK-CCMP][ESS]
        // gives PSK and a string naming none of the three gives open.
        return result.capabilities.contains("WEP") ?
                SECURITY_WEP: result.capabilities.contains("PSK") ?
                SECURITY_PSK: result.capabilities.contains("EAP") ?
                SECURITY_EAP: SECURITY_NONE;
    }

    public static int getSecurityType(String capabilities) {
        return capabilities.contains("WEP") ?
                SECURITY_WEP: capabilities.contains("PSK") ?
                SECURITY_PSK: capabilities.contains("EAP") ?
                SECURITY_EAP: SECURITY_NONE;
    }

    /**
     * Appends scan results to networkList, keeping one entry per SSID and capabilities
     * and preferring the stronger signal.
     */
    public static List<ScanResult> mergeScanResults(List<ScanResult> scanResults, List<ScanResult> networkList) {
        HashMap<String, Integer> networkSsidIndexMap = new HashMap<>();
        // Positions count from 0 over entries added here, so they match networkList indexes when
        // that list is passed in empty.
        int listIndex = 0;
        try {
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult scanResult = scanResults.get(i);
                // Results with an empty SSID are skipped.
                if (TextUtils.isEmpty(scanResult.SSID)) {
                    continue;
                }
                String key = scanResult.SSID + " " + scanResult.capabilities;
                if (!networkSsidIndexMap.containsKey(key)) {
                    networkSsidIndexMap.put(key, listIndex);
                    networkList.add(scanResult);
                    listIndex++;
                } else {
                    int index = networkSsidIndexMap.get(key);
                    ScanResult oldResult = networkList.get(index);
                    // A duplicate replaces the kept entry only with strictly more signal bars, so
                    // on a tie the earlier result stays.
                    if (toSignalBars(oldResult.level) < toSignalBars(scanResult.level)) {
                        networkList.set(index, scanResult);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the list is returned with whatever was merged before it.
            Logger.logException(e);
        }
        return networkList;
    }

    private static int toSignalBars(int rssi) {
        // calculateSignalLevel with 5 levels gives 0 to 4, so this yields 1 to 5 bars.
        return WifiManager.calculateSignalLevel(rssi, 5) + 1;
    }

    public static String translate(String name) {
        String finalName = CarrierNames.carrierNames.get(name);
        return finalName == null ? name : finalName;
    }

    public static boolean isKnownSsid(String ssid) {
        boolean known = false;
        for (int i = 0; i < CarrierNames.knownSsids.length; i++) {
            if (ssid.equals(CarrierNames.knownSsids[i])) {
                known = true;
                break;
            }
        }
        return known;
    }
}
