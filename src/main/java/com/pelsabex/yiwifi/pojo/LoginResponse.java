package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseResponse {
	
	public LoginResponse.Data data;

	public LoginResponse(JSONObject json) throws JSONException {
		super(json);
		this.data = new LoginResponse.Data(this);
		// Non-zero codes keep the placeholder, whose string fields are null and whose expires is
		// 0.
		if (super.getCode() == 0) {
			this.data = new LoginResponse.Data(this, json.getJSONObject("data"));
		}
	}
	
	public static class Data {
	
		final LoginResponse response;
	
		// user id
		private String userId;
	
		// short id
		private String shortId;
	
		// token用于下次登录就不用重新登录过程
		private String rememberToken;
	
		// token 过期时间
		private long expires;
	
		// promo code
		private String promoCode;
	
		public Data(LoginResponse loginResponse) {
			this.response = loginResponse;
		}

		/**
		 * All five keys are required. Any missing key throws JSONException and fails the whole
		 * LoginResponse.
		 */
		public Data(LoginResponse loginResponse, JSONObject json) throws JSONException {
			this.response = loginResponse;
			this.userId = json.getString("userId");
			this.setShortId(json.getString("shortId"));
			this.rememberToken = json.getString("rememberToken");
			this.expires = json.getLong("expires");
			this.promoCode = json.getString("promoCode");
		}

		/**
		 * @return the rememberToken
		 */
		public String getRememberToken() {
			return rememberToken;
		}

		/**
		 * @return the expires
		 */
		public long getExpires() {
			return expires;
		}

		/**
		 * @return the userId
		 */
		public String getUserId() {
			return userId;
		}

		/**
		 * @param userId the userId to set
		 */
		public void setUserId(String userId) {
			this.userId = userId;
		}

		/**
		 * @return the shortId
		 */
		public String getShortId() {
			return shortId;
		}

		/**
		 * @param shortId the shortId to set
		 */
		public void setShortId(String shortId) {
			this.shortId = shortId;
		}

		/**
		 * @param rememberToken the rememberToken to set
		 */
		public void setRememberToken(String rememberToken) {
			this.rememberToken = rememberToken;
		}

		/**
		 * @param expires the expires to set
		 */
		public void setExpires(long expires) {
			this.expires = expires;
		}

		/**
		 * @return the promoCode
		 */
		public String getPromoCode() {
			return promoCode;
		}

		/**
		 * @param promoCode the promoCode to set
		 */
		public void setPromoCode(String promoCode) {
			this.promoCode = promoCode;
		}

	}

}
