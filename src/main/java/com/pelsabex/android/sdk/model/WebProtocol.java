/*
 * Holds one web login setup: an id, SSID, province, and login and logout form names with their
 * scripts. Apart from the id, the fields match the t_web_protocol columns by name.
 */
package com.pelsabex.android.sdk.model;

public final class WebProtocol
{

    public int protocolId;
    public String ssid;
    public String province;
    public String loginForm;
    public String loginJs;
    public String logoutForm;
    public String logoutJs;

    public WebProtocol()
    {
    }

    public String toString()
    {
        return (new StringBuilder("WebProtocol [id=")).append(protocolId).append(", province=").append(province).append(", ssid=").append(ssid).append(", loginForm=").append(loginForm).append(", loginJS=").append(loginJs).append(", logoutForm=").append(logoutForm).append(", logoutJS=").append(logoutJs).append("]").toString();
    }
}
