/*
 * Logs a user in. On code 0 it fills the shared CurrentUser from the reply and saves it to
 * preferences before sending what 40. Any other code sends 42 and leaves the user unchanged. The
 * platform is not taken from the reply, so setPlatform must be called before the reply is handled,
 * or null is stored.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.LoginResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest2 {

    private String platform;
    
    public LoginRequest(Handler handler, HashMap<String,Object> params, Context context, ApiClient client) {
        super(handler, params, context, client);
    }
    
    @Override
    public String getUrl() {
        return "https://api.hotspot.example/user/login";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        LoginResponse res = new LoginResponse(data);
        switch (res.getCode()) {
        case 0:
            // The imported SDK is given the new user id before the local user is updated.
            PelsaBex.setCurrentUserId(context, res.data.getUserId());
            CurrentUser currentUser = CurrentUser.getCurrentUser(context);
            currentUser.setUserId(res.data.getUserId());
            currentUser.setShortId(res.data.getShortId());
            currentUser.setToken(res.data.getRememberToken());
            currentUser.setPlatform(platform);
            currentUser.setLoginedAt(res.getTimestamp());
            // expires is given in seconds
            currentUser.setExpiredAt(res.data.getExpires() * 1000L + res.getTimestamp());
            currentUser.setPromoCode(res.data.getPromoCode());
            // saveUser can throw JSONException, which leaves handleResponse and skips the 40
            // message while the in-memory fields stay set.
            currentUser.saveUser();
            sendEmpty(40);
            break;
        default:
            sendEmpty(42);
            break;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
    
}
