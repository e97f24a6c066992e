package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseResponse {
	
	public LoginResponse$Data data;

	public LoginResponse(JSONObject json) throws JSONException {
		super(json);
		this.data = new LoginResponse$Data(this);
		// Non-zero codes keep the placeholder, whose string fields are null and whose expires is
		// 0.
		if (super.getCode() == 0) {
			this.data = new LoginResponse$Data(this, json.getJSONObject("data"));
		}
	}
	
}
