package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPcBindResponse$Data {
	
	final RequestPcBindResponse response;
	
	// service id
	private String serviceId;
	
	// bind code
	private String bindCode;
	
	/**
	 * Placeholder for a code other than 0; both fields stay null.
	 */
	public RequestPcBindResponse$Data(RequestPcBindResponse requestPcBindResponse) {
		this.response = requestPcBindResponse;
	}

	public RequestPcBindResponse$Data(
			RequestPcBindResponse requestPcBindResponse, JSONObject json) throws JSONException {
		this.response = requestPcBindResponse;
		// Both keys are required. A missing one throws JSONException and fails the whole
		// RequestPcBindResponse.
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
