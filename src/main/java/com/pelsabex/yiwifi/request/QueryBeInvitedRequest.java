/*
 * Fetches an invitation count for the user, sending their token. Code 0 sends what 101 with the
 * count in arg1. Any other code sends 102 with no data.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.QueryBeInvitedResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBeInvitedRequest extends BaseRequest2 {

    public QueryBeInvitedRequest(Handler handler, HashMap<String,Object> params, Context context, ApiClient client) {
        super(handler, params, context, client);
    }

    @Override
    public String getUrl() {
        return "https://api.hotspot.example/user/queryBeInvited";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        QueryBeInvitedResponse res = new QueryBeInvitedResponse(data);
        switch (res.getCode()) {
        case 0:
            Message msg = getHandler().obtainMessage();
            msg.what = 101;
            // The count rides in arg1, an int, so the receiver needs no bundle.
            msg.arg1 = res.data.getCount();
            sendMessage(msg);
            break;
        default:
            sendEmpty(102);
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
