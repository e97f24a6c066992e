package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListResponse extends BaseResponse {

	public ProductListResponse$Data data;

	public ProductListResponse(JSONObject json) throws JSONException {
		super(json);
		data = new ProductListResponse$Data(this);
		// On a non-zero code the placeholder keeps products null, so callers must check before
		// iterating.
		if (super.getCode() == 0) {
			data = new ProductListResponse$Data(this, json.getJSONObject("data"));
		}
	}

}
