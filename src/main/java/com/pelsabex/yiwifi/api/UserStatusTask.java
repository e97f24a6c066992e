/*
 * Background job that queries the user's status for a given province along with the user and
 * client ids. UserStatusRequest handles the reply, and a JSON or IO failure sends 133.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.UserStatusRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class UserStatusTask implements Runnable {
    final ApiClient client;
    private final Handler handler;
    private final String province;

    UserStatusTask(ApiClient client, String province, Handler handler) {
        this.client = client;
        this.province = province;
        this.handler = handler;
    }

    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", client.getUserId());
            params.put("clientId", client.getClientId());
            // The province string is passed as given, with no encoding here.
            params.put("province", province);
            UserStatusRequest request = new UserStatusRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            client.sendResultCode(handler, 133);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 133);
        }
    }
}
