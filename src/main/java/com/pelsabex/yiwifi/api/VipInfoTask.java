/*
 * Background job that fetches VIP info for the current user and client ids through VipInfoRequest.
 * ApiClient.fetchVipInfo queues it only when both ids are non-empty.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.VipInfoRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class VipInfoTask implements Runnable {
    final ApiClient client;
    private final Handler handler;

    VipInfoTask(ApiClient client, Handler handler) {
        this.client = client;
        this.handler = handler;
    }

    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", client.getUserId());
            params.put("clientId", client.getClientId());
            VipInfoRequest request = new VipInfoRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // Both failure types send 73 to the handler after printing the stack trace.
            client.sendResultCode(handler, 73);
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 73);
        }
    }
}
