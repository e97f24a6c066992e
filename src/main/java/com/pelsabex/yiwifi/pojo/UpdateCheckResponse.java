package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckResponse extends BaseResponse {
	
	public UpdateCheckResponse$Data data;

	public UpdateCheckResponse(JSONObject json) throws JSONException {
		super(json);
		data = new UpdateCheckResponse$Data(this);
		// The update details are read only for code 0. Otherwise the placeholder keeps versionCode
		// 0 and null strings.
		if (super.getCode() == 0) {
			this.data = new UpdateCheckResponse$Data(this, json.getJSONObject("data"));
		}
	}
	
}
