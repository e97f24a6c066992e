package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallResponse$Data {
	
	final InstallResponse response;
	
	// client id
	private String clientId;
	
	/**
	 * Placeholder for a code other than 0; clientId stays null.
	 */
	public InstallResponse$Data(InstallResponse installResponse) {
		this.response = installResponse;
	}

	public InstallResponse$Data(InstallResponse installResponse, JSONObject json)
			throws JSONException {
		this.response = installResponse;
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
