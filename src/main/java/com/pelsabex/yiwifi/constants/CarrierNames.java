/*
 * Maps the SSIDs of known carrier hotspots to Chinese display names and lists the same seven SSIDs
 * in an array, both public, static and filled once when the class loads.
 */
package com.pelsabex.yiwifi.constants;

import java.util.HashMap;

public class CarrierNames
{
	public static HashMap<String, String> carrierNames = new HashMap<String, String>();

	/**
	 * Same keys as the map, in a fixed order, since HashMap iteration keeps none.
	 */
	public static String[] knownSsids = new String[] { "CMCC", "CMCC-WEB", "CMCC-EDU", "ChinaNet", "ChinaNet-4G", "ChinaNet-Tianyi", "ChinaUnicom" };
	static
	{
		carrierNames.put("CMCC", "中国移动");
		carrierNames.put("CMCC-WEB", "中国移动");
		carrierNames.put("CMCC-EDU", "中国移动校园");
		carrierNames.put("ChinaNet", "中国电信");
		carrierNames.put("ChinaNet-4G", "中国电信");
		carrierNames.put("ChinaNet-Tianyi", "中国电信");
		carrierNames.put("ChinaUnicom", "中国联通");
	}
}
