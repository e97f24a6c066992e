package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResponse extends BaseResponse {

	public QueryResponse$Data data;

	public QueryResponse(JSONObject json) throws JSONException {
		super(json);
		data = new QueryResponse$Data(this);
		// Scores are parsed only for code 0. Otherwise both stay 0.
		if (super.getCode() == 0) {
			data = new QueryResponse$Data(this, json.getJSONObject("data"));
		}
	}

}
