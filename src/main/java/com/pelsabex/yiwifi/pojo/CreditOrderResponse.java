package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditOrderResponse extends BaseResponse {

	public CreditOrderResponse$Data data;

	public CreditOrderResponse(JSONObject json) throws JSONException {
		super(json);
		data = new CreditOrderResponse$Data(this);
		// Only code 0 parses "data". Otherwise data is a placeholder whose remainScore is 0, which
		// looks the same as a real balance of 0.
		if (super.getCode() == 0) {
			data = new CreditOrderResponse$Data(this, json.getJSONObject("data"));
		}
	}

}
