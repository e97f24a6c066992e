/*
 * Parses a heartbeat reply whose optional data carries a task picked by a numeric type.
 */
package com.pelsabex.android.sdk.pojo;

import com.pelsabex.android.sdk.pojo.task.TaskBaseType;
import com.pelsabex.android.sdk.pojo.task.TaskPushLogout;
import com.pelsabex.android.sdk.pojo.task.TaskRenew;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeartResponse extends BaseResponse {
	public Data data;
	
	public HeartBeartResponse(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		if(getCode()==0){
			// With org.json, isNull is true both for a missing key and for an explicit null, so
			// data stays null in either case, and also when the code is non-zero.
			if (!jsonObject.isNull("data")) {
			    JSONObject dataObj = jsonObject.getJSONObject("data");
				data = new Data(dataObj);
			}
		}
	}
	
	public class Data{
		public int taskType;
		public TaskBaseType task;
		
		/**
		 * taskType 1 fills a TaskPushLogout with taskId, ssid and logoutUrl; taskType 2 fills a
		 * TaskRenew with taskId and duration. Any other value leaves task null.
		 */
		public Data(JSONObject dataObj) throws JSONException {
			taskType = dataObj.getInt("taskType");
			if(taskType==1){//task
				TaskPushLogout logout = new TaskPushLogout();
				logout.taskId= dataObj.getString("taskId");
				logout.ssid= dataObj.getString("ssid");
				logout.logoutUrl= dataObj.getString("logoutUrl");
				task = logout;
			}else if(taskType==2){
				TaskRenew renew = new TaskRenew();
				renew.taskId= dataObj.getString("taskId");
				renew.duration= dataObj.getInt("duration");
				task = renew;
			}
		}
	}
	
}
