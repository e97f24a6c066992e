/*
 * VIP binding state, with a method that writes the fields out by hand as a JSON object string.
 */
package com.pelsabex.yiwifi.entity;

public class VipInfo {
	public int bindStatus;
	public String bindImei;
	public String bindMac;
	public long expiredAt;
	public boolean freeFlag;
	
	/**
	 * Writes the five fields in fixed order; for example bindStatus 1, bindImei "a", bindMac "b",
	 * expiredAt 100, freeFlag true gives
	 * {"bindStatus":1,"bindImei":"a","bindMac":"b","expiredAt":100,"freeFlag":true}.
	 */
	public String toJson(){
		StringBuilder result = new StringBuilder();
		result.append("{");
		result.append("\"bindStatus\":").append(bindStatus).append(",");
		// String fields go between quotes as they are; a null field is appended as the text null,
		// so it appears as "null" in quotes rather than a JSON null.
		result.append("\"bindImei\":\"").append(bindImei).append("\",");
		result.append("\"bindMac\":\"").append(bindMac).append("\",");
		result.append("\"expiredAt\":").append(expiredAt).append(",");
		result.append("\"freeFlag\":").append(freeFlag);
		result.append("}");
		return result.toString();
	}
}
