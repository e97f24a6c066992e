/*
 * Parses an app-auth reply: the base fields come first, and a token plus an expiry are read only
 * when the code is zero, so data stays null otherwise.
 */
package com.pelsabex.android.sdk.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAuthResponse extends BaseResponse {
	public Data data;
	
	public AppAuthResponse(){
		
	}
	public AppAuthResponse(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		if(getCode()==0){
			JSONObject dataObj = jsonObject.getJSONObject("data");
			data = new Data(dataObj);
		}
	}
	
	public class Data{
		public String rememberToken;
		public long expires;

		public Data(JSONObject dataObj) throws JSONException {
			rememberToken = dataObj.getString("rememberToken");
			// Scales the server value by 60*60, so "expires": 2 is stored as 7200.
			expires = dataObj.getInt("expires")*60*60;
		}
	}
	
}
