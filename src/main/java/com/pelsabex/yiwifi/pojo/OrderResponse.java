package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of createSignOrder: the Alipay order string and its sign.
 */
public class OrderResponse extends BaseResponse {

	public OrderResponse$Data data;

	public OrderResponse(JSONObject json) throws JSONException {
		super(json);
		data = new OrderResponse$Data(this);
		// Only code 0 carries "data". Otherwise orderInfo and sign stay null.
		if (super.getCode() == 0) {
			data = new OrderResponse$Data(this, json.getJSONObject("data"));
		}
	}

}
