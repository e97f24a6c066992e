package com.pelsabex.yiwifi.pojo;

import com.pelsabex.yiwifi.entity.Vip;
import com.pelsabex.yiwifi.entity.VipInfos;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class VipInfoResponse$Data {
	
	final VipInfoResponse response;
	
	// vip 信息
	private List<Vip> vips;
	
	public VipInfoResponse$Data(VipInfoResponse vipInfoResponse) {
		this.response = vipInfoResponse;
	}

	public VipInfoResponse$Data(VipInfoResponse vipInfoResponse, JSONObject json) {
		this.response = vipInfoResponse;
		Gson gson = new Gson();
		// The data object is re-serialized and bound by Gson. The vip list can be null if it has
		// no matching field.
		VipInfos vipInfos = gson.fromJson(json.toString(), VipInfos.class);
		this.vips = vipInfos.getVips();
	}

	/**
	 * @return the vips
	 */
	public List<Vip> getVips() {
		return vips;
	}

	/**
	 * @param vips the vips to set
	 */
	public void setVips(List<Vip> vips) {
		this.vips = vips;
	}

}
