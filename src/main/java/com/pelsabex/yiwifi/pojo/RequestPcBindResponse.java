/*
 * Parses the reply to a PC bind request, reading a service id and a bind code from the data object
 * when the code is 0.
 */
package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPcBindResponse extends BaseResponse {

	public RequestPcBindResponse.Data data;

	public RequestPcBindResponse(JSONObject json) throws JSONException {
		super(json);
		// A default Data means data is never null; both strings stay null when the code is not 0.
		data = new RequestPcBindResponse.Data(this);
		if (super.getCode() == 0) {
			data = new RequestPcBindResponse.Data(this, json.getJSONObject("data"));
		}
	}

	public static class Data {
	
		final RequestPcBindResponse response;
	
		// service id
		private String serviceId;
	
		// bind code
		private String bindCode;
	
		public Data(RequestPcBindResponse requestPcBindResponse) {
			this.response = requestPcBindResponse;
		}

		public Data(
				RequestPcBindResponse requestPcBindResponse, JSONObject json) throws JSONException {
			this.response = requestPcBindResponse;
			// Both keys must be present in data, or getString throws JSONException.
			this.serviceId = json.getString("serviceId");
			this.bindCode = json.getString("bindCode");
		}

		/**
		 * @return the serviceId
		 */
		public String getServiceId() {
			return serviceId;
		}

		/**
		 * @return the bindCode
		 */
		public String getBindCode() {
			return bindCode;
		}

	}

}
