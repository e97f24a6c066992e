/*
 * Background job that sends a PC bind code, with the user and client ids, to RequestPcBindRequest
 * via ApiClient.sendRequest. JSON or IO errors send 118.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.RequestPcBindRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class PcBindTask implements Runnable {
    final ApiClient client;
    private final Handler handler;
    private final String bindCode;

    PcBindTask(ApiClient client, String bindCode, Handler handler) {
        this.client = client;
        this.bindCode = bindCode;
        this.handler = handler;
    }

    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", client.getUserId());
            params.put("clientId", client.getClientId());
            // The bind code goes under key "s" exactly as passed, with no encoding or validation
            // here.
            params.put("s", bindCode);
            RequestPcBindRequest request = new RequestPcBindRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            client.sendResultCode(handler, 118);
            e.printStackTrace();
        } catch (IOException e) {
            client.sendResultCode(handler, 118);
            e.printStackTrace();
        }
    }
}
