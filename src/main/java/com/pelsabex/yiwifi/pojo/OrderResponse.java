package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of createSignOrder: the Alipay order string and its sign.
 */
public class OrderResponse extends BaseResponse {

	public OrderResponse.Data data;

	public OrderResponse(JSONObject json) throws JSONException {
		super(json);
		// Set first so data is never null, even when the code is not 0.
		data = new OrderResponse.Data(this);
		// Only code 0 carries "data". Otherwise orderInfo and sign stay null.
		if (super.getCode() == 0) {
			data = new OrderResponse.Data(this, json.getJSONObject("data"));
		}
	}

	/**
	 * Data of OrderResponse.
	 */
	public static class Data {
	
		final OrderResponse response;
	
		// order info
		private String orderInfo;
	
		// sign
		private String sign;
	
		/**
		 * Placeholder for a code other than 0; both fields stay null.
		 */
		public Data(OrderResponse orderResponse) {
			this.response = orderResponse;
		}

		public Data(OrderResponse orderResponse, JSONObject json) throws JSONException {
			this.response = orderResponse;
			// getString throws JSONException when either key is missing, which fails the whole
			// response.
			this.orderInfo = json.getString("orderInfo");
			this.sign = json.getString("sign");
		}

		/**
		 * @return the orderInfo
		 */
		public String getOrderInfo() {
			return orderInfo;
		}

		/**
		 * @return the sign
		 */
		public String getSign() {
			return sign;
		}

	}

}
