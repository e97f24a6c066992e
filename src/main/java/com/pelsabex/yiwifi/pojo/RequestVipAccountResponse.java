package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVipAccountResponse extends BaseResponse {

	public RequestVipAccountResponse$Data data;

	public RequestVipAccountResponse(JSONObject json) throws JSONException {
		super(json);
		this.data = new RequestVipAccountResponse$Data(this);
		// Only code 0 reads the account details. Otherwise every string stays null and accountType
		// is 0.
		if (super.getCode() == 0) {
			this.data = new RequestVipAccountResponse$Data(this, json.getJSONObject("data"));
		}
	}

}
