/*
 * Creates an order paid with score points, sending the user's token. On code 0 the remaining score
 * from the reply replaces pref_user_remain_score, the same key the asset query writes, and what 64
 * is sent. Any other code sends 65 and leaves the stored score alone.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.CreditOrderResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCreditOrderRequest extends BaseRequest2 {

    public CreateCreditOrderRequest(Handler handler, HashMap<String,Object> params, Context context, ApiClient client) {
        super(handler, params, context, client);
    }

    @Override
    public String getUrl() {
        return "https://api.hotspot.example/buy/createCreditOrder";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        CreditOrderResponse res = new CreditOrderResponse(data);
        switch (res.getCode()) {
        case 0:
            PreferenceStore prefs = new PreferenceStore(context);
            // The server's remaining score overwrites the cached value outright, with no local
            // arithmetic.
            prefs.putInt("pref_user_remain_score", res.data.getRemainScore());
            sendEmpty(64);
            break;
        default:
            sendEmpty(65);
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
