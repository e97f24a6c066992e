package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of OrderResponse.
 */
public class OrderResponse$Data {
	
	final OrderResponse response;
	
	// order info
	private String orderInfo;
	
	// sign
	private String sign;
	
	/**
	 * Placeholder for a code other than 0; both fields stay null.
	 */
	public OrderResponse$Data(OrderResponse orderResponse) {
		this.response = orderResponse;
	}

	public OrderResponse$Data(OrderResponse orderResponse, JSONObject json) throws JSONException {
		this.response = orderResponse;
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
