/*
 * Parses a VIP info reply. On code 0 the data object is turned back into JSON text and mapped by
 * Gson onto VipInfos, and its list of Vip entries is kept.
 */
package com.pelsabex.yiwifi.pojo;

import com.pelsabex.yiwifi.entity.Vip;
import com.pelsabex.yiwifi.entity.VipInfos;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoResponse extends BaseResponse {
	
	public VipInfoResponse.Data data;

	public VipInfoResponse(JSONObject json) throws JSONException {
		super(json);
		// A placeholder Data keeps data non-null; vips stays null when the code is not 0.
		this.data = new VipInfoResponse.Data(this);
		if (super.getCode() == 0) {
			this.data = new VipInfoResponse.Data(this, json.getJSONObject("data"));
		}
	}

	public static class Data {
	
		final VipInfoResponse response;
	
		// vip 信息
		private List<Vip> vips;
	
		public Data(VipInfoResponse vipInfoResponse) {
			this.response = vipInfoResponse;
		}

		public Data(VipInfoResponse vipInfoResponse, JSONObject json) {
			this.response = vipInfoResponse;
			Gson gson = new Gson();
			// This constructor reads data only through Gson, so it declares no JSONException.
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

}
