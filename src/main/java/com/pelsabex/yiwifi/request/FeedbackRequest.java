/*
 * Submits feedback under the user's token and reports only success or failure: what 30 for code 0
 * and 31 for any other code. Nothing in the reply beyond its code is used.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends BaseRequest2 {
    
    public FeedbackRequest(Handler handler, HashMap<String,Object> params, Context context, ApiClient client) {
        super(handler, params, context, client);
    }

    @Override
    public String getUrl() {
        return "https://api.hotspot.example/user/feedback";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        BaseResponse res = new BaseResponse(data);
        switch (res.getCode()) {
        case 0:
            sendEmpty(30);
            break;
        default:
            sendEmpty(31);
            break;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // The token is read at header time, so the user logged in at that moment is the one sent.
        headers.put("token", CurrentUser.getCurrentUser(context).getToken());
        return headers;
    }

}
