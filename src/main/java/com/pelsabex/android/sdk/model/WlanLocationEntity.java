/*
 * Pairs an SSID with a location code and an id, mirroring t_wlan_support_by_location columns.
 */
package com.pelsabex.android.sdk.model;

public final class WlanLocationEntity
{

    public String location;
    public String ssid;
    public int entityId;

    public WlanLocationEntity()
    {
    }

    public String toString()
    {
        return (new StringBuilder("WlanLocationEntity [id=")).append(entityId).append(", ssid=").append(ssid).append(", location=").append(location).append("]").toString();
    }
}
