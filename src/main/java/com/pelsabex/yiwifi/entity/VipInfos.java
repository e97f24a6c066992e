package com.pelsabex.yiwifi.entity;

import java.util.List;

/**
 * Gson target for the getVipInfo data object: the list of VIP records; vips stays null until set.
 */
public class VipInfos {
	private List<Vip> vips;

	/**
	 * Returns the field itself, which is null when the JSON had no vips.
	 */
	public List<Vip> getVips() {
		return vips;
	}
}
