/*
 * Sends a check-in with the user's token and records when it last went through. Code 0 stores the
 * current time and sends what 10 with the free score in arg1. Codes 2001 and 2002 also store the
 * time but send 11. Any other code sends 12 without touching preferences.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.CheckInResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInRequest extends BaseRequest2 {
    
    public CheckInRequest(Handler handler, HashMap<String,Object> params, Context context, ApiClient client) {
        super(handler, params, context, client);
    }

    @Override
    public String getUrl() {
        return "https://api.hotspot.example/user/checkin";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        CheckInResponse res = new CheckInResponse(data);
        // The preference store is opened before the switch because two of the branches write to
        // it.
        PreferenceStore prefs = new PreferenceStore(context);
        switch (res.getCode()) {
        case 0:
            prefs.putLong("pref_last_checkin_timestamp", System.currentTimeMillis());
            sendWithArgs(10, res.data.getFreeScore(), 0);
            break;
        case 2001:
        case 2002:
            // already checked in
            prefs.putLong("pref_last_checkin_timestamp", System.currentTimeMillis());
            sendEmpty(11);
            break;
        default:
            sendEmpty(12);
            break;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", CurrentUser.getCurrentUser(context).getToken());
        return headers;
    }

}
