package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
	// 返回码
	private int code;
	// 返回码描述信息
	private String codeDesc;
	// 时间戳
	private long timestamp;
	
	public BaseResponse() {
		
	}
	
	/**
	 * 解析服务返回的json
	 * @param json
	 * @throws JSONException
	 */
	public BaseResponse(JSONObject json) throws JSONException {
		this.code = json.getInt("code");
		this.codeDesc = json.getString("codeDesc");
		this.timestamp = json.getLong("timestamp");
	}

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the codeDesc
	 */
	public String getCodeDesc() {
		return codeDesc;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * @param codeDesc the codeDesc to set
	 */
	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
