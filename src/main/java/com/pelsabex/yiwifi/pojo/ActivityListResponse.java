/*
 * Parses a server reply listing activities: BaseResponse reads the common fields, and only when
 * the code is 0 is the "data" object turned into a count and a list of ActivityEntity, with Gson
 * mapping each element. For any other code data stays an empty Data whose count is 0 and whose
 * list is null.
 */
package com.pelsabex.yiwifi.pojo;

import com.pelsabex.yiwifi.entity.ActivityEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListResponse extends BaseResponse {

	/*{"code":0,"message":"success","data":{"count":1,"activities":[{"available":true,"valid_from":1412780787,"valid_till":1412921177,"brief":"刷新过的数据     ","title":"刷新过的标题活动     ","description":"刷新过的介绍活动     ","icon":"http://w.jpeg","type":0,"tag":"http://www.aliyun.com"}]}}*/
	public Data data = new Data();
	
	public ActivityListResponse(JSONObject object) throws JSONException{
		super(object);
		// Missing or mistyped "data", "count" or "activities" keys throw JSONException out of the
		// constructor.
		if(getCode() ==0){
			data = new Data(object.getJSONObject("data"));
		}
	}

	public class Data {

		private int count;//活动总数
		private List<ActivityEntity> activites;
		
		public Data(){
		}
		
		public Data(JSONObject data) throws JSONException{
			// count is taken from the reply as given and is not checked against the array length.
			count = data.getInt("count");
			Gson gson = new Gson();
			JSONArray ayActivities = data.getJSONArray("activities");
			activites = new ArrayList<ActivityEntity>();
			for(int i=0;i<ayActivities.length();i++){
				// getString on an object element returns its JSON text, which Gson then maps to
				// ActivityEntity; one Gson instance serves all elements.
				activites.add(gson.fromJson(ayActivities.getString(i), ActivityEntity.class));
			}
		}

		public int getCount() {
			return count;
		}

		public List<ActivityEntity> getActivites() {
			return activites;
		}
		
	}

}
