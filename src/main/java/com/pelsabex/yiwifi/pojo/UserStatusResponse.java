package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusResponse extends BaseResponse {

	public UserStatusResponse$Data data;

	public UserStatusResponse(JSONObject json) throws JSONException {
		super(json);
		this.data = new UserStatusResponse$Data(this);
		// Non-zero codes keep the placeholder with status 0 and remainScore 0.
		if (super.getCode() == 0) {
			this.data = new UserStatusResponse$Data(this, json.getJSONObject("data"));
		}
	}

}
