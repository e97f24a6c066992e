/*
 * Background job that posts a check-in for the current client and user ids; CheckInRequest handles
 * the server's reply. A JSON or IO failure sends 13 to the handler instead.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.CheckInRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class CheckInTask implements Runnable {
    final ApiClient client;
    private final Handler handler;

    CheckInTask(ApiClient client, Handler handler) {
        this.client = client;
        this.handler = handler;
    }

    public void run() {
        try {
            // ApiClient.checkIn queues this task without checking the ids, so empty ids can reach
            // the request.
            HashMap<String, Object> params = new HashMap<>();
            params.put("clientId", client.getClientId());
            params.put("userId", client.getUserId());
            CheckInRequest request = new CheckInRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 13);
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 13);
        }
    }
}
