/*
 * Describes one Wi-Fi network: SSID, security capabilities, stored passphrase, network id, signal
 * level, and flags for hidden, enabled, login-needed and supported. The string fields default to
 * empty, the flags to false and networkId to -1. id, level and capabilities keep Java's own
 * defaults. toString prints every field in one bracketed line, led by the WiFiEntity label.
 */
package com.pelsabex.yiwifi.entity;

public class WifiEntity {
    public long id;
    public String SSID;
    public boolean hidden = false;
    public String description = "";
    public String capabilities;
    public String wlanType = "";
    public int networkId = -1;
    public String passphrase = "";
    public boolean enabled = false;
    public int level;

    public boolean loginNeeded = false;
    public boolean supported = false;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("WiFiEntity [id=").append(id).append(", SSID=")
                .append(SSID).append(", hidden=").append(hidden)
                .append(", description=").append(description)
                .append(", capabilities=").append(capabilities)
                .append(", wlanType=").append(wlanType)
                .append(", networkId=").append(networkId).append(
                ", passphrase=")
                .append(", passphrase").append(passphrase)
                .append(", enabled=").append(enabled).append(", level=")
                .append(level).append(", loginNeeded=").append(loginNeeded)
                .append(", supported").append(supported).append("]");

        return sb.toString();
    }
}
