package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInResponse$Data {
	
	final CheckInResponse response;
	
	// 免费获取的积分数量
	private int freeScore;
	
	/**
	 * Placeholder used when the code is not 0; freeScore stays 0.
	 */
	public CheckInResponse$Data(CheckInResponse checkInResponse) {
		this.response = checkInResponse;
	}

	public CheckInResponse$Data(CheckInResponse checkInResponse,
			JSONObject json) throws JSONException {
		this.response = checkInResponse;
		this.setFreeScore(json.getInt("freeScore"));
	}

	/**
	 * @return the freeScore
	 */
	public int getFreeScore() {
		return freeScore;
	}

	/**
	 * @param freeScore the freeScore to set
	 */
	public void setFreeScore(int freeScore) {
		this.freeScore = freeScore;
	}

}
