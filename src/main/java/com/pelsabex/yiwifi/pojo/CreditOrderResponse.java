/*
 * Parses a credit-order reply, reading the nested data object for the remaining score only when
 * BaseResponse reports code 0.
 */
package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditOrderResponse extends BaseResponse {

	public CreditOrderResponse.Data data;

	public CreditOrderResponse(JSONObject json) throws JSONException {
		super(json);
		// Set before the code check so callers always get a Data; with a failure code, remainScore
		// keeps its default of 0.
		data = new CreditOrderResponse.Data(this);
		if (super.getCode() == 0) {
			data = new CreditOrderResponse.Data(this, json.getJSONObject("data"));
		}
	}

	public static class Data {
	
		final CreditOrderResponse response;
	
		// 剩余的积分数量
		private int remainScore;
	
		public Data(CreditOrderResponse creditOrderResponse) {
			this.response = creditOrderResponse;
		}

		public Data(CreditOrderResponse creditOrderResponse,
				JSONObject json) throws JSONException {
			this.response = creditOrderResponse;
			// getInt throws JSONException if remainScore is missing or not numeric, which fails
			// the whole constructor.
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

}
