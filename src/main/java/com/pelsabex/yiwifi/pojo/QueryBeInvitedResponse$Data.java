package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of QueryBeInvitedResponse.
 */
public class QueryBeInvitedResponse$Data {
	
	final QueryBeInvitedResponse response;
	
	// invited count
	private int count;
	
	/**
	 * Placeholder for a code other than 0; count stays 0.
	 */
	public QueryBeInvitedResponse$Data(QueryBeInvitedResponse queryBeInvitedResponse) {
		this.response = queryBeInvitedResponse;
	}

	public QueryBeInvitedResponse$Data(QueryBeInvitedResponse queryBeInvitedResponse,
			JSONObject json) throws JSONException {
		this.response = queryBeInvitedResponse;
		this.count = json.getInt("count");
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

}
