/*
 * Parses a check-in reply. BaseResponse reads the base fields, and the nested data object is read
 * for the free score only when the code is 0.
 */
package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInResponse extends BaseResponse {

	public CheckInResponse.Data data;

	public CheckInResponse(JSONObject json) throws JSONException {
		super(json);
		// A placeholder Data is set first, so data is never null; with a non-zero code, freeScore
		// stays 0.
		data = new CheckInResponse.Data(this);
		if (super.getCode() == 0) {
			data = new CheckInResponse.Data(this, json.getJSONObject("data"));
		}
	}
	
	public static class Data {
	
		final CheckInResponse response;
	
		// 免费获取的积分数量
		private int freeScore;
	
		public Data(CheckInResponse checkInResponse) {
			this.response = checkInResponse;
		}

		public Data(CheckInResponse checkInResponse,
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

}
