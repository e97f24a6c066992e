/*
 * Parses the reply to a VIP account request. On code 0 the data object gives a service id, SSID,
 * account type, WLAN credentials and a notify URL. The values are set only here; the class has
 * getters but no setters.
 */
package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVipAccountResponse extends BaseResponse {

	public RequestVipAccountResponse.Data data;

	public RequestVipAccountResponse(JSONObject json) throws JSONException {
		super(json);
		// A placeholder Data is assigned first, so data is non-null even when the reply reports a
		// failure code; in that case its strings stay null and accountType stays 0.
		this.data = new RequestVipAccountResponse.Data(this);
		if (super.getCode() == 0) {
			this.data = new RequestVipAccountResponse.Data(this, json.getJSONObject("data"));
		}
	}

	public static class Data {
	
		final RequestVipAccountResponse response;
	
		// service id
		private String serviceId;
	
		// ssid
		private String ssid;
	
		// account type
		private int accountType;
	
		// wlan username
		private String wlanUsername;
	
		// wlan password
		private String wlanPassword;
	
		// notify url
		private String notifyUrl;
	
		public Data(RequestVipAccountResponse requestVipAccountResponse) {
			this.response = requestVipAccountResponse;
		}

		public Data(
				RequestVipAccountResponse requestVipAccountResponse,
				JSONObject json) throws JSONException {
			this.response = requestVipAccountResponse;
			// Keys are read in a fixed order and each one is required; the first missing key makes
			// getString or getInt throw JSONException.
			this.serviceId = json.getString("serviceId");
			this.ssid = json.getString("ssid");
			this.accountType = json.getInt("accountType");
			this.wlanUsername = json.getString("wlanUsername");
			this.wlanPassword = json.getString("wlanPassword");
			this.notifyUrl = json.getString("notifyUrl");
		}

		/**
		 * @return the serviceId
		 */
		public String getServiceId() {
			return serviceId;
		}

		/**
		 * @return the ssid
		 */
		public String getSsid() {
			return ssid;
		}

		/**
		 * @return the accountType
		 */
		public int getAccountType() {
			return accountType;
		}

		/**
		 * @return the wlanUsername
		 */
		public String getWlanUsername() {
			return wlanUsername;
		}

		/**
		 * @return the wlanPassword
		 */
		public String getWlanPassword() {
			return wlanPassword;
		}

		/**
		 * @return the notifyUrl
		 */
		public String getNotifyUrl() {
			return notifyUrl;
		}

	}

}
