/*
 * Fetches the user's assets with their token. On code 0 the entire reply is cached as a string
 * under pref_query_asset_result, the remaining score is stored separately, and then what 2 is
 * sent. Any other code sends 3 and keeps the previous cache.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.QueryResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAssetRequest extends BaseRequest2 {

    public QueryAssetRequest(Handler handler, HashMap<String,Object> params, Context context, ApiClient client) {
        super(handler, params, context, client);
    }

    @Override
    public String getUrl() {
        return "https://api.hotspot.example/user/queryAsset";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        QueryResponse res = new QueryResponse(data);
        switch (res.getCode()) {
        case 0:
            PreferenceStore prefs = new PreferenceStore(context);
            // The raw reply is saved rather than the parsed object, so anyone reading the cache
            // must parse it again.
            prefs.putString("pref_query_asset_result", data.toString());
            // The same score key is written by the credit order request, so the latest reply from
            // either one wins.
            prefs.putInt("pref_user_remain_score", res.data.getRemainScore());
            sendEmpty(2);
            break;
        default:
            sendEmpty(3);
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
