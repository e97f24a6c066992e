package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInResponse extends BaseResponse {

	public CheckInResponse$Data data;

	public CheckInResponse(JSONObject json) throws JSONException {
		super(json);
		data = new CheckInResponse$Data(this);
		// A placeholder data object is always set first, so data is never null. Only code 0 reads
		// the "data" object, and when code is 0 that object must be present.
		if (super.getCode() == 0) {
			data = new CheckInResponse$Data(this, json.getJSONObject("data"));
		}
	}
	
}
