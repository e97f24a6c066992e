package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetActivityResponse extends BaseResponse {

	public GetActivityResponse$Data data;

	public GetActivityResponse(JSONObject json) throws JSONException {
		super(json);
		data = new GetActivityResponse$Data(this);
		// Only a successful code 0 parses "data". Otherwise the placeholder keeps count 0 and a
		// null activity list.
		if (super.getCode() == 0) {
			data = new GetActivityResponse$Data(this, json.getJSONObject("data"));
		}
	}

}
