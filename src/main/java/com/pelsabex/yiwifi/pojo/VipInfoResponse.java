package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoResponse extends BaseResponse {
	
	public VipInfoResponse$Data data;

	public VipInfoResponse(JSONObject json) throws JSONException {
		super(json);
		this.data = new VipInfoResponse$Data(this);
		// Only code 0 parses "data". Otherwise vips stays null.
		if (super.getCode() == 0) {
			this.data = new VipInfoResponse$Data(this, json.getJSONObject("data"));
		}
	}

}
