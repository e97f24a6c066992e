/*
 * Registers this install with the server without sending headers. On code 0 it stores the client
 * id from the reply and the current app version code in preferences, then sends what 5. Any other
 * code sends 10 and stores nothing.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.pojo.InstallResponse;
import com.pelsabex.yiwifi.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallRequest extends BaseRequest2 {
    
    public InstallRequest(Handler handler, HashMap<String,Object> params, Context context, ApiClient client) {
        super(handler, params, context, client);
    }

    @Override
    public String getUrl() {
        return "https://api.hotspot.example/client/install";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        InstallResponse res = new InstallResponse(data);
        if (res.getCode() == 0) {
            String clientId = res.data.getClientId();
            PreferenceStore prefs = new PreferenceStore(context);
            prefs.putString("pref_client_id", clientId);
            // Storing the version code beside the client id records which app build the id was
            // issued to.
            prefs.putInt("pref_client_version_code", DeviceUtils.getAppVersionCode(context));
            sendEmpty(5);
        } else {
            sendEmpty(10);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returning null means no headers are supplied for this endpoint.
        return null;
    }

}
