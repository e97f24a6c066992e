/*
 * A static lookup table from an SSID and portal host pair to the fully qualified name of a login
 * class, filled once when the class loads. The values come from Class.getName, so a caller can
 * hand them to Class.forName to load a handler. The same host can map to different classes under
 * different SSIDs. HashMap matches keys exactly, including letter case.
 */
package com.pelsabex.android.sdk.config;

import java.util.HashMap;
import java.util.Map;

public final class ProtocolRegistry
{

    // Maps "SSID:portal host" to the class name of the login protocol handling it.
    static public Map protocolMap;

    static 
    {
        // This is a raw HashMap, so keys and values come back as Object and readers must cast them
        // to String. The map stays public and mutable after this block.
        protocolMap = new HashMap();
        protocolMap.put("ChinaNet:wlan.ct10000.com", com.pelsabex.android.sdk.login.WisprProtocol.class.getName());
        protocolMap.put("ChinaNet:portal.wifi.189.cn", com.pelsabex.android.sdk.login.WisprProtocol.class.getName());
        // Unlike its neighbours under the same SSID, this host maps to a different class.
        protocolMap.put("ChinaNet:61.132.146.13", com.pelsabex.android.sdk.login.ChinaNetAhProtocol.class.getName());
        protocolMap.put("ChinaNet:61.180.1.4", com.pelsabex.android.sdk.login.WisprProtocol.class.getName());
        protocolMap.put("ChinaNet:219.149.150.12", com.pelsabex.android.sdk.login.WisprProtocol.class.getName());
        protocolMap.put("ChinaNet:202.100.64.39", com.pelsabex.android.sdk.login.WisprProtocol.class.getName());
        protocolMap.put("ChinaNet:202.103.194.221", com.pelsabex.android.sdk.login.WisprProtocol.class.getName());
        protocolMap.put("ChinaNet:219.150.59.241", com.pelsabex.android.sdk.login.WisprProtocol.class.getName());
        protocolMap.put("CMCC:221.176.66.139", com.pelsabex.android.sdk.login.WlanLoginClient.class.getName());
        protocolMap.put("CMCC:gd1.wlanportal.chinamobile.com", com.pelsabex.android.sdk.login.WlanLoginClient.class.getName());
        protocolMap.put("CMCC:gd2.wlanportal.chinamobile.com", com.pelsabex.android.sdk.login.WlanLoginClient.class.getName());
        protocolMap.put("CMCC:221.176.62.10", com.pelsabex.android.sdk.login.WlanLoginClient.class.getName());
        protocolMap.put("CMCC:221.176.1.140", com.pelsabex.android.sdk.login.CmccProtocol.class.getName());
        protocolMap.put("CMCC:211.137.185.106", com.pelsabex.android.sdk.login.ShandongProtocol.class.getName());
        protocolMap.put("CMCC:cmcc.sd.chinamobile.com", com.pelsabex.android.sdk.login.ShandongProtocol.class.getName());
        // Keys are case-sensitive, so this SSID and its mixed-case variant further down each need
        // their own entries. The variant lists only two hosts.
        protocolMap.put("CMCC-WEB:221.176.66.139", com.pelsabex.android.sdk.login.WlanLoginClient.class.getName());
        protocolMap.put("CMCC-WEB:gd1.wlanportal.chinamobile.com", com.pelsabex.android.sdk.login.WlanLoginClient.class.getName());
        protocolMap.put("CMCC-WEB:gd2.wlanportal.chinamobile.com", com.pelsabex.android.sdk.login.WlanLoginClient.class.getName());
        protocolMap.put("CMCC-WEB:221.176.1.140", com.pelsabex.android.sdk.login.CmccProtocol.class.getName());
        protocolMap.put("CMCC-WEB:211.137.185.106", com.pelsabex.android.sdk.login.ShandongProtocol.class.getName());
        protocolMap.put("CMCC-WEB:cmcc.sd.chinamobile.com", com.pelsabex.android.sdk.login.ShandongProtocol.class.getName());
        protocolMap.put("CMCC-Web:211.137.185.106", com.pelsabex.android.sdk.login.ShandongProtocol.class.getName());
        protocolMap.put("CMCC-Web:cmcc.sd.chinamobile.com", com.pelsabex.android.sdk.login.ShandongProtocol.class.getName());
        // Under this SSID this host resolves to a different class than under the two SSIDs above
        // it.
        protocolMap.put("CMCC-EDU:221.176.1.140", com.pelsabex.android.sdk.login.WlanLoginClient.class.getName());
        protocolMap.put("CMCC-EDU:211.137.185.106", com.pelsabex.android.sdk.login.ShandongProtocol.class.getName());
        protocolMap.put("CMCC-EDU:cmcc.sd.chinamobile.com", com.pelsabex.android.sdk.login.ShandongProtocol.class.getName());
        protocolMap.put("CMCC-EDU:211.138.30.41", com.pelsabex.android.sdk.login.PortalLoginProtocol.class.getName());
        protocolMap.put("CMCC-EDU:117.158.0.242", com.pelsabex.android.sdk.login.PortalLoginProtocol.class.getName());
        // The host part is a literal '*'. HashMap.get matches it only for that exact string, so
        // any wildcard meaning depends on how the lookup key is built.
        protocolMap.put("ChinaUnicom:*", com.pelsabex.android.sdk.login.ChinaUnicomProtocol.class.getName());
    }
}
