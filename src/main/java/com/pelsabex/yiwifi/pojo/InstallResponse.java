package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallResponse extends BaseResponse{

	public InstallResponse$Data data;

	public InstallResponse(JSONObject json) throws JSONException {
		super(json);
		data = new InstallResponse$Data(this);
		// The placeholder is replaced only when code is 0. Otherwise clientId stays null.
		if (super.getCode() == 0) {
			data = new InstallResponse$Data(this, json.getJSONObject("data"));
		}
	}
	
}
