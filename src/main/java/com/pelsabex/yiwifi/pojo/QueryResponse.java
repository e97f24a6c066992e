/*
 * Parses a score query reply. BaseResponse reads the code, description and timestamp, then on code
 * 0 the data object supplies the remaining and total scores.
 */
package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResponse extends BaseResponse {

	public QueryResponse.Data data;

	public QueryResponse(JSONObject json) throws JSONException {
		super(json);
		// Data is created empty first, so a failure reply still exposes data, with both scores at
		// 0.
		data = new QueryResponse.Data(this);
		if (super.getCode() == 0) {
			data = new QueryResponse.Data(this, json.getJSONObject("data"));
		}
	}

	public static class Data {
	
		final QueryResponse response;
	
		// 剩余积分
		private int remainScore;
	
		// 累计总积分
		private int totalScore;
	
		public Data(QueryResponse queryResponse) {
			this.response = queryResponse;
		}

		public Data(QueryResponse queryResponse, JSONObject json) throws JSONException {
			this.response = queryResponse;
			// Both fields are required: a missing or non-numeric remainScore or totalScore makes
			// getInt throw and aborts the constructor.
			this.setRemainScore(json.getInt("remainScore"));
			this.setTotalScore(json.getInt("totalScore"));
		}

		/**
		 * @return the remainScore
		 */
		public int getRemainScore() {
			return remainScore;
		}

		/**
		 * @param remainScore the remainScore to set
		 */
		public void setRemainScore(int remainScore) {
			this.remainScore = remainScore;
		}

		/**
		 * @return the totalScore
		 */
		public int getTotalScore() {
			return totalScore;
		}

		/**
		 * @param totalScore the totalScore to set
		 */
		public void setTotalScore(int totalScore) {
			this.totalScore = totalScore;
		}

	}

}
