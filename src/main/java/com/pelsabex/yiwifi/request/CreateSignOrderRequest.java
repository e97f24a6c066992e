/*
 * Asks the server for a signed order and hands its parts to the handler. Code 0 sends what 61 with
 * a bundle holding the orderInfo and sign strings from the reply. Any other code sends 62 with no
 * data.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.OrderResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateSignOrderRequest extends BaseRequest2 {

    public CreateSignOrderRequest(Handler handler, HashMap<String,Object> params, Context context, ApiClient client) {
        super(handler, params, context, client);
    }

    @Override
    public String getUrl() {
        return "https://api.hotspot.example/buy/createSignOrder";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        OrderResponse res = new OrderResponse(data);
        switch (res.getCode()) {
        case 0:
            Message msg = getHandler().obtainMessage();
            msg.what = 61;
            // The receiver must read the two strings by the exact bundle keys orderInfo and sign.
            Bundle bundle = new Bundle();
            bundle.putString("orderInfo", res.data.getOrderInfo());
            bundle.putString("sign", res.data.getSign());
            msg.setData(bundle);
            sendMessage(msg);
            break;
        default:
            sendEmpty(62);
            break;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // The token header comes from the shared CurrentUser, as in the other user requests.
        headers.put("token", CurrentUser.getCurrentUser(context).getToken());
        return headers;
    }

}
