/*
 * Parses a user status reply, reading a status code and the remaining score from the data object
 * when the code is 0.
 */
package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusResponse extends BaseResponse {

	public UserStatusResponse.Data data;

	public UserStatusResponse(JSONObject json) throws JSONException {
		super(json);
		// A default Data keeps data non-null; with a failure code, status and remainScore both
		// read 0.
		this.data = new UserStatusResponse.Data(this);
		if (super.getCode() == 0) {
			this.data = new UserStatusResponse.Data(this, json.getJSONObject("data"));
		}
	}

	public static class Data {
	
		final UserStatusResponse response;
	
		// user status
		private int status;
	
		// 剩余积分数量
		private int remainScore;
	
		public Data(UserStatusResponse userStatusResponse) {
			this.response = userStatusResponse;
		}

		public Data(UserStatusResponse userStatusResponse,
				JSONObject json) throws JSONException {
			this.response = userStatusResponse;
			// Both values are required ints; a missing key makes getInt throw JSONException.
			this.status = json.getInt("status");
			this.remainScore = json.getInt("remainScore");
		}

		/**
		 * @return the status
		 */
		public int getStatus() {
			return status;
		}

		/**
		 * @return the remainScore
		 */
		public int getRemainScore() {
			return remainScore;
		}

	}

}
