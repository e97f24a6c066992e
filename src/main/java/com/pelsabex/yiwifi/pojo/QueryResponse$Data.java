package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResponse$Data {
	
	final QueryResponse response;
	
	// 剩余积分
	private int remainScore;
	
	// 累计总积分
	private int totalScore;
	
	public QueryResponse$Data(QueryResponse queryResponse) {
		this.response = queryResponse;
	}

	public QueryResponse$Data(QueryResponse queryResponse, JSONObject json) throws JSONException {
		this.response = queryResponse;
		// Both scores are required ints. A missing or non-numeric value throws JSONException.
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
