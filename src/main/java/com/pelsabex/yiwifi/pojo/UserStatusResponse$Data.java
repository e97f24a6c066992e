package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusResponse$Data {
	
	final UserStatusResponse response;
	
	// user status
	private int status;
	
	// 剩余积分数量
	private int remainScore;
	
	public UserStatusResponse$Data(UserStatusResponse userStatusResponse) {
		this.response = userStatusResponse;
	}

	public UserStatusResponse$Data(UserStatusResponse userStatusResponse,
			JSONObject json) throws JSONException {
		this.response = userStatusResponse;
		// Both keys are required ints. A missing or non-numeric value throws JSONException.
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
