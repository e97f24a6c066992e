/*
 * Handles the update-check reply. It records when the check ran, and when the reply code is 0 it
 * keeps the whole reply JSON in preferences. It then reports to the handler with message 141 on
 * success or 142 otherwise.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.pojo.UpdateCheckResponse;
import com.pelsabex.yiwifi.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckRequest extends BaseRequest2 {

	public UpdateCheckRequest(Handler handler, HashMap<String, Object> args,
			Context context, ApiClient client) {
		super(handler, args, context, client);
	}

	@Override
	public String getUrl() {
		return "https://service.example/client/updateCheck";
	}

	@Override
	public void handleResponse(JSONObject response) throws JSONException {
		UpdateCheckResponse result = new UpdateCheckResponse(response);
		PreferenceStore prefs = new PreferenceStore(context);
		// 上次检查更新时间
		prefs.putLong("pref_last_update_check_timestamp",
				System.currentTimeMillis());

		Logger.debug("resonseValue: " + response.toString());
		// The timestamp is written before the code is checked, so a failed check still counts as
		// the last check time.
		switch (result.getCode()) {
		case 0:
			prefs.putString("pref_last_update_meta",
					response.toString());
			sendEmpty(141);
			break;
		default:
			sendEmpty(142);
			break;
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		// Returns no headers, unlike the user requests, which send a token.
		return null;
	}

}
