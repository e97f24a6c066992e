package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of queryBeInvited: how many users this user has invited.
 */
public class QueryBeInvitedResponse extends BaseResponse {

	public QueryBeInvitedResponse.Data data;

	public QueryBeInvitedResponse(JSONObject json) throws JSONException {
		super(json);
		// Set first so data is never null, even when the code is not 0.
		data = new QueryBeInvitedResponse.Data(this);
		// Only code 0 carries "data". Otherwise count stays 0.
		if (super.getCode() == 0) {
			data = new QueryBeInvitedResponse.Data(this, json.getJSONObject("data"));
		}
	}

	/**
	 * Data of QueryBeInvitedResponse.
	 */
	public static class Data {
	
		final QueryBeInvitedResponse response;
	
		// invited count
		private int count;
	
		/**
		 * Placeholder for a code other than 0; count stays 0.
		 */
		public Data(QueryBeInvitedResponse queryBeInvitedResponse) {
			this.response = queryBeInvitedResponse;
		}

		public Data(QueryBeInvitedResponse queryBeInvitedResponse,
				JSONObject json) throws JSONException {
			this.response = queryBeInvitedResponse;
			// getInt throws JSONException when count is missing or not numeric.
			this.count = json.getInt("count");
		}

		/**
		 * @return the count
		 */
		public int getCount() {
			return count;
		}

	}

}
