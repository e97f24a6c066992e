/*
 * Background job that asks the server about invitations for the current user and client ids.
 * QueryBeInvitedRequest processes the reply.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.QueryBeInvitedRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class QueryBeInvitedTask implements Runnable {
    final ApiClient client;
    private final Handler handler;

    QueryBeInvitedTask(ApiClient client, Handler handler) {
        this.client = client;
        this.handler = handler;
    }

    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", client.getUserId());
            params.put("clientId", client.getClientId());
            QueryBeInvitedRequest request = new QueryBeInvitedRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // Both JSON and IO failures send the single code 103, so the handler cannot tell them
            // apart.
            client.sendResultCode(handler, 103);
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 103);
        }
    }
}
