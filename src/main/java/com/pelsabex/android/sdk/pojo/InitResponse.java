/*
 * Parses an init reply into openudid and clientId. data starts as an empty Data whose fields are
 * null, so callers get null values rather than a null data when the code is non-zero.
 */
package com.pelsabex.android.sdk.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResponse extends BaseResponse {
	public Data data;
	
	public InitResponse(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		data = new Data();
		if(getCode()==0){
			JSONObject dataObj = jsonObject.getJSONObject("data");
			data = new Data(dataObj);
		}
	}
	
	public class Data{
		private String openudid;
		private String clientId;
		
		public Data(){
			
		}
		
		/**
		 * Both keys are required when the code is zero; a missing one throws JSONException.
		 */
		public Data(JSONObject dataObj) throws JSONException {
			openudid = dataObj.getString("openudid");
			clientId = dataObj.getString("clientId");
		}

		public String getClientId() {
			return clientId;
		}

		public String getOpenudid() {
			return openudid;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public void setOpenudid(String openudid) {
			this.openudid = openudid;
		}
	}
	
}
