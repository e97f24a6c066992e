/*
 * Parses an install reply, taking the client id from the nested data object when BaseResponse
 * reports code 0.
 */
package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallResponse extends BaseResponse{

	public InstallResponse.Data data;

	public InstallResponse(JSONObject json) throws JSONException {
		super(json);
		// A default Data keeps data non-null; with a non-zero code, clientId stays null.
		data = new InstallResponse.Data(this);
		if (super.getCode() == 0) {
			data = new InstallResponse.Data(this, json.getJSONObject("data"));
		}
	}
	
	public static class Data {
	
		final InstallResponse response;
	
		// client id
		private String clientId;
	
		public Data(InstallResponse installResponse) {
			this.response = installResponse;
		}

		public Data(InstallResponse installResponse, JSONObject json)
				throws JSONException {
			this.response = installResponse;
			// getString throws JSONException if clientId is absent, so a success reply without it
			// fails construction.
			this.setClientId(json.getString("clientId"));
		}

		/**
		 * @return the clientId
		 */
		public String getClientId() {
			return clientId;
		}

		/**
		 * @param clientId the clientId to set
		 */
		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

	}

}
