/*
 * Background job queued by ApiClient.checkUpdate that sends the user and client ids to
 * UpdateCheckRequest through sendRequest. A JSON or IO failure sends 143.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.UpdateCheckRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class CheckUpdateTask implements Runnable{
    final ApiClient client;
    private final Handler handler;

    CheckUpdateTask(ApiClient client, Handler handler) {
        this.client = client;
        this.handler = handler;
    }

    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", client.getUserId());
            params.put("clientId", client.getClientId());
            UpdateCheckRequest request = new UpdateCheckRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            // The handler gets 143 for both exception types, and it is sent before the stack trace
            // is printed.
            client.sendResultCode(handler, 143);
            e.printStackTrace();
        } catch (IOException e) {
            client.sendResultCode(handler, 143);
            e.printStackTrace();
        }
    }
}
