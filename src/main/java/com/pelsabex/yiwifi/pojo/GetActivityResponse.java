/*
 * Parses an activity-list reply. When the code is 0, the data object yields a count and an array
 * of activities, and Gson turns each element into an ActivityEntity.
 */
package com.pelsabex.yiwifi.pojo;

import com.pelsabex.yiwifi.entity.ActivityEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActivityResponse extends BaseResponse {

	public GetActivityResponse.Data data;

	public GetActivityResponse(JSONObject json) throws JSONException {
		super(json);
		// An empty Data is set first, so with a non-zero code data is non-null, count is 0 and the
		// list is null.
		data = new GetActivityResponse.Data(this);
		if (super.getCode() == 0) {
			data = new GetActivityResponse.Data(this, json.getJSONObject("data"));
		}
	}

	public static class Data {
	
		final GetActivityResponse response;
	
		// 活动数量
		private int count;
	
		// 活动列表
		private List<ActivityEntity> activites;
	
		public Data(GetActivityResponse getActivityResponse) {
			this.response = getActivityResponse;
		}

		public Data(GetActivityResponse getActivityResponse,
				JSONObject json) throws JSONException {
			this.response = getActivityResponse;
			// count is stored as sent and is not checked against the array length.
			this.count = json.getInt("count");
			Gson gson = new Gson();
			JSONArray jsonArray = json.getJSONArray("activities");
			this.activites = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is fetched as a string and passed to Gson to build an
				// ActivityEntity; the array order is kept.
				this.activites.add(gson.fromJson(jsonArray.getString(i), ActivityEntity.class));
			}
		}

		/**
		 * @return the count
		 */
		public int getCount() {
			return count;
		}

		/**
		 * @return the activites
		 */
		public List<ActivityEntity> getActivites() {
			return activites;
		}
	}

}
