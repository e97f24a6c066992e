/*
 * Parses a renew reply. data is an empty Data unless the code is zero, in which case ssid,
 * sessionId, duration and remainDuration are all required keys.
 */
package com.pelsabex.android.sdk.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/* Renew Account response
 *
 */
public class RenewAccountResponse extends BaseResponse {

	public Data data;

	public RenewAccountResponse() {
		data = new Data();
	}

	public RenewAccountResponse(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		data = new Data();
		if (getCode() == 0) {
			JSONObject dataObj = jsonObject.getJSONObject("data");
			data = new Data(dataObj);
		}
	}

	/**
	 * The no-arg Data leaves the strings null and both durations at 0.
	 */
	public class Data {
		public String ssid;
		
		public String sessionId;

		public int duration;
		public int remainDuration;

		public Data() {

		}

		public Data(JSONObject dataObj) throws JSONException {
			ssid = dataObj.getString("ssid");
			sessionId = dataObj.getString("sessionId");
			duration = dataObj.getInt("duration");
			remainDuration = dataObj.getInt("remainDuration");
		}
	}

}
