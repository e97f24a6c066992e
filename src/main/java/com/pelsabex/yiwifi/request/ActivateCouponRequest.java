/*
 * Posts a coupon activation with the user's token and reports the outcome through the handler. The
 * server's code description travels in msg.obj in both cases. what is 91 for code 0 and 92 for any
 * other code, so the receiver can show the server text either way.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateCouponRequest extends BaseRequest2 {

    public ActivateCouponRequest(Handler handler, HashMap<String,Object> params, Context context, ApiClient client) {
        super(handler, params, context, client);
    }

    @Override
    public String getUrl() {
        return "https://api.hotspot.example/user/activateCoupon";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        BaseResponse res = new BaseResponse(data);
        Message msg = getHandler().obtainMessage();
        // The description is attached before the branch, so success and failure messages both
        // carry it.
        msg.obj = res.getCodeDesc();
        switch (res.getCode()) {
        case 0:
            msg.what = 91;
            sendMessage(msg);
            break;
        default:
            msg.what = 92;
            sendMessage(msg);
            break;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // The token comes from the shared CurrentUser and is null when no user is loaded.
        headers.put("token", CurrentUser.getCurrentUser(context).getToken());
        return headers;
    }
    

}
