/*
 * Describes a supported SSID by id, description, auth type and WLAN type, plus a private enabled
 * flag and extraInfo text that only toString reads.
 */
package com.pelsabex.android.sdk.model;

public final class WlanSupportEntity
{

    public int authType;
    public String description;
    public String ssid;
    public String wlanType;
    public long supportId;
    private boolean enabled;
    private String extraInfo;

    public WlanSupportEntity()
    {
        // Every string but ssid starts empty, so a fresh object prints ssid=null but never
        // description=null.
        description = "";
        enabled = false;
        wlanType = "";
        extraInfo = "";
    }

    public String toString()
    {
        return (new StringBuilder("WlanSupportEntity [id=")).append(supportId).append(", ssid=").append(ssid).append(", description=").append(description).append(", authType=").append(authType).append(", wlanType=").append(wlanType).append(", enabled=").append(enabled).append(", extraInfo=").append(extraInfo).append("]").toString();
    }
}
