/*
 * Queries the current user's status, sending the user's token as a header. On reply code 0 it
 * stores the remaining score in preferences and sends message 131 carrying the status; otherwise
 * it sends message 132.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.UserStatusResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusRequest extends BaseRequest2 {

	public UserStatusRequest(Handler handler, HashMap<String, Object> args,
			Context context, ApiClient client) {
		super(handler, args, context, client);
	}

	@Override
	public String getUrl() {
		return "https://service.example/user/queryUserStatus";
	}

	@Override
	public void handleResponse(JSONObject response) throws JSONException {
		UserStatusResponse result = new UserStatusResponse(response);
		switch (result.getCode()) {
		case 0:
			PreferenceStore prefs = new PreferenceStore(context);
			// The score is saved before the message is sent, so a receiver of 131 that reads this
			// preference sees the new value.
			prefs.putInt("pref_user_remain_score",
					result.data.getRemainScore());
			sendWithArgs(131,
					result.data.getStatus(), 0);
			break;
		default:
			sendEmpty(132);
			break;
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// The token is read from CurrentUser each time headers are built.
		headers.put("token", CurrentUser.getCurrentUser(context).getToken());
		return headers;
	}

}
