/*
 * Holds a VIP entitlement (type, SSID, province, bound MAC and expiry) and renders it as a
 * JSON-like string.
 */
package com.pelsabex.yiwifi.entity;

public class Vip {
	public int    vipType;
	public String ssid;
	public String province;
	public String bindMac;
	public long   expiredAt;
	
	public String toJson() {
		return "{"
				+ "vipType:" + vipType 
				+ ",ssid:\"" + ssid 
				+ "\",province:\"" + province 
				+ "\",bindMac:\"" + bindMac 
				+ "\",expiredAt:" + expiredAt 
				+ "}";
	}
}
