/*
 * Wraps the system WifiManager to save, join, forget and disable networks, mostly open ones.
 * connectOpen and addOrUpdateNetwork build a configuration for a quoted SSID, reuse or replace any
 * saved open network with the same SSID, then enable it. addOrUpdateNetwork goes through connect,
 * which raises the chosen network's priority above all others. Security checks all go through
 * WifiUtils.getSecurityType, so only networks it classes as open are reused or forgotten here.
 */
package com.pelsabex.yiwifi.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiConnector {

    private WifiManager wifiManager;

    public WifiConnector(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void connectOpen(String ssid) {
        Logger.debug("Connecting to Open WiFi: " + ssid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = WifiUtils.quote(ssid);
        // The new entry starts disabled with a fixed priority of 40; enableNetwork below is what
        // lets it connect.
        config.status = WifiConfiguration.Status.DISABLED;
        config.priority = 40;

        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

        if (list != null) {
            for (WifiConfiguration existingConfig : list) {
                // Any saved open network with the same quoted SSID is removed before adding; the
                // loop stops at the first match, so only one is removed.
                if (config.SSID.equals(existingConfig.SSID) && (WifiUtils.getSecurityType(existingConfig) == WifiUtils.SECURITY_NONE)) {
                    boolean result = forget(existingConfig.networkId);
                    Logger.debug("forget network result is\uff1a " + result);
                    break;
                }
            }
        }

        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.allowedAuthAlgorithms.clear();
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        int netId = wifiManager.addNetwork(config);
        Logger.debug("New networkId is: " + netId);
        // addNetwork returns -1 on failure, in which case nothing is enabled.
        if (netId != -1) {
            wifiManager.enableNetwork(netId, true);
        }
    }

    public int addOrUpdateNetwork(String ssid, String... bssid) {
        int netId = -1;

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = WifiUtils.quote(ssid);

        // The BSSID is used only when a first, non-empty value is given; otherwise any saved open
        // network with the SSID qualifies.
        if (null != bssid && bssid.length > 0 && !"".equals(bssid[0])) {
            config.BSSID = bssid[0];
        }

        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration existingConfig : list) {
                if (config.SSID.equals(existingConfig.SSID) && WifiUtils.SECURITY_NONE == WifiUtils.getSecurityType(existingConfig)) {
                    // With no BSSID the first saved open network with this SSID is reused; with
                    // one, only a saved entry whose BSSID matches exactly.
                    if (StringUtils.isBlank(config.BSSID)) {
                        this.connect(existingConfig.networkId);
                        return existingConfig.networkId;
                    } else if (config.BSSID.equals(existingConfig.BSSID)) {
                        this.connect(existingConfig.networkId);
                        return existingConfig.networkId;
                    }
                }
            }
        }

        // Every security bit set is cleared and only KeyMgmt NONE is set, so the saved network is
        // classed as open.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        // Here the raw ssid is compared with the saved SSID, for a network saved without quotes;
        // a match is updated in place under its own networkId.
        List<WifiConfiguration> currentList = wifiManager.getConfiguredNetworks();
        WifiConfiguration matchedConfig = null;
        if (currentList != null) {
            for (WifiConfiguration existingConfig : currentList) {
                if (ssid.equals(existingConfig.SSID)) {
                    if (WifiUtils.getSecurityType(existingConfig) == WifiUtils.SECURITY_NONE) {
                        matchedConfig = existingConfig;
                        break;
                    }
                }
            }
        }

        if (matchedConfig != null) {
            netId = matchedConfig.networkId;
            config.networkId = matchedConfig.networkId;
            wifiManager.updateNetwork(config);
        } else {
            netId = wifiManager.addNetwork(config);
        }

        // A -1 from addNetwork is returned as is, without connecting.
        if (netId == -1) {
            return -1;
        }
        this.connect(netId);

        return netId;
    }

    public boolean connect(int networkId) {
        if (networkId == -1) {
            return false;
        }

        // The configuration sent to updateNetwork carries only the networkId and a priority one
        // above the current highest, so a highest of 7 gives 8.
        WifiConfiguration config = new WifiConfiguration();
        config.networkId = networkId;
        config.priority = getMaxPriority() + 1;

        wifiManager.updateNetwork(config);
        wifiManager.enableNetwork(networkId, true);
        // The configuration is saved before reconnect, whose result is what this method returns.
        wifiManager.saveConfiguration();

        return wifiManager.reconnect();
    }

    public boolean forget(int networkId) {
        // The non-short-circuit & makes saveConfiguration run even when removeNetwork fails; the
        // result is true only if both succeed.
        return wifiManager.removeNetwork(networkId) & wifiManager.saveConfiguration();
    }

    public void disable(int networkId) {
        wifiManager.disableNetwork(networkId);
        wifiManager.disconnect();
    }

    public int getSecurityType(int networkId) {
        int securityType = -1;
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks gives null while Wi-Fi is off.
        if (list == null) {
            return securityType;
        }
        for (WifiConfiguration existingConfig : list) {
            if (networkId == existingConfig.networkId) {
                securityType = WifiUtils.getSecurityType(existingConfig);
                break;
            }
        }
        return securityType;
    }

    /**
     * Scans every saved network for the highest priority, giving 0 when there is no list. When the
     * highest is exactly 100, every saved network is reset to 0 and 0 is returned, so connect then
     * assigns 1 and priorities restart from the bottom.
     */
    private int getMaxPriority() {
        int priority = 0;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return priority;
        }
        for (WifiConfiguration config : configs) {
            if (config.priority > priority) {
                priority = config.priority;
            }
        }
        if (priority == 100) {
            for (WifiConfiguration config : configs) {
                config.priority = 0;
                wifiManager.updateNetwork(config);
            }
            priority = 0;
        }
        return priority;
    }

    public void disconnectCurrent() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            int currentNetworkId = wifiInfo.getNetworkId();
            // A negative network id means no saved network is current, so there is nothing to
            // drop.
            if (currentNetworkId < 0) {
                return;
            }
            // Open networks are removed from the saved list entirely, while secured ones are only
            // disabled and disconnected, which keeps their stored settings.
            if (getSecurityType(currentNetworkId) == WifiUtils.SECURITY_NONE) {
                forget(currentNetworkId);
            } else {
                disable(currentNetworkId);
            }
        }
    }

    public String getMacAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String macAddress = wifiInfo.getMacAddress();
            if (macAddress != null) {
                return macAddress;
            }
        }
        // An empty string stands for no connection info or no MAC address.
        return "";
    }
}
