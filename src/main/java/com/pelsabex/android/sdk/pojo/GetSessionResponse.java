/*
 * Parses a session reply. The constructors first set data to an empty Data, so it is never null.
 * Only a zero code replaces it with the six parsed fields.
 */
package com.pelsabex.android.sdk.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionResponse extends BaseResponse {
	public Data data;
	
	public GetSessionResponse(){
		data = new Data();
	}
	public GetSessionResponse(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		data = new Data();
		if(getCode()==0){
			JSONObject dataObj = jsonObject.getJSONObject("data");
			data = new Data(dataObj);
		}
	}
	
	public class Data{
		public String sessionId;
		public String ssid;
		public long accountId;
		public String logoutUrl;
		public int duration;
		public int remainDuration;
		
		public Data(){
			
		}
		
		/**
		 * Every key is required; a missing one throws JSONException out of the outer constructor.
		 */
		public Data(JSONObject dataObj) throws JSONException {
			sessionId = dataObj.getString("sessionId");
			ssid = dataObj.getString("ssid");
			accountId = dataObj.getLong("accountId");
			logoutUrl = dataObj.getString("logoutUrl");
			duration = dataObj.getInt("duration");
			remainDuration = dataObj.getInt("remainDuration");
		}
	}
	
}
