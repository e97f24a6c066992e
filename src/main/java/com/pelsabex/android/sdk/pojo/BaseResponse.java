/*
 * Reads code, codeDesc and timestamp from a reply; each key is required, and getInt, getString or
 * getLong throws JSONException if one is missing. The subclasses shown here test getCode()==0
 * before they parse their own "data" object.
 */
package com.pelsabex.android.sdk.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口基础Response
 */
public class BaseResponse {
	private int code;
	private String codeDesc;
	private long timestamp;

	public BaseResponse(){}
	public BaseResponse(JSONObject jsonObject) throws JSONException{
		code = jsonObject.getInt("code");
		codeDesc = jsonObject.getString("codeDesc");
		timestamp = jsonObject.getLong("timestamp");
	}
	
	public int getCode() {
		return code;
	}

	public String getCodeDesc() {
		return codeDesc;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
}
