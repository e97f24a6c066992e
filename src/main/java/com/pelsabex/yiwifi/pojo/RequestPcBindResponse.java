package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPcBindResponse extends BaseResponse {

	public RequestPcBindResponse$Data data;

	public RequestPcBindResponse(JSONObject json) throws JSONException {
		super(json);
		data = new RequestPcBindResponse$Data(this);
		// Only code 0 carries "data". Otherwise serviceId and bindCode stay null.
		if (super.getCode() == 0) {
			data = new RequestPcBindResponse$Data(this, json.getJSONObject("data"));
		}
	}

}
