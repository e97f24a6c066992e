/*
 * Requests a PC binding with the user's token. Code 0 sends what 116 with the serviceId and
 * bindCode strings in a bundle. Any other code sends 117, carrying the server code in arg1 and 0
 * in arg2.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.RequestPcBindResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPcBindRequest extends BaseRequest2 {

    public RequestPcBindRequest(Handler handler, HashMap<String,Object> params,
            Context context, ApiClient client) {
        super(handler, params, context, client);
    }

    @Override
    public String getUrl() {
        return "https://api.hotspot.example/vip/requestPcBind";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        RequestPcBindResponse res = new RequestPcBindResponse(data);
        switch (res.getCode()) {
        case 0:
            Message msg = getHandler().obtainMessage();
            msg.what = 116;
            Bundle bundle = new Bundle();
            bundle.putString("serviceId", res.data.getServiceId());
            // The receiver reads the bind code by the exact key bindCode.
            bundle.putString("bindCode", res.data.getBindCode());
            msg.setData(bundle);
            sendMessage(msg);
            break;
        default:
            sendWithArgs(117, res.getCode(), 0);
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
