package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditOrderResponse$Data {
	
	final CreditOrderResponse response;
	
	// 剩余的积分数量
	private int remainScore;
	
	/**
	 * Placeholder for a code other than 0; remainScore stays at its default of 0.
	 */
	public CreditOrderResponse$Data(CreditOrderResponse creditOrderResponse) {
		this.response = creditOrderResponse;
	}

	public CreditOrderResponse$Data(CreditOrderResponse creditOrderResponse,
			JSONObject json) throws JSONException {
		this.response = creditOrderResponse;
		setRemainScore(json.getInt("remainScore"));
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

}
