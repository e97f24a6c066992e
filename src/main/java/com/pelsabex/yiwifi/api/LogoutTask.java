package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.LogoutRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Runs on a worker thread and builds a LogoutRequest from the client id and the user id,
 * then hands it to the client to send.
 */
class LogoutTask implements Runnable {
    private final Handler handler;
    final ApiClient api;

    LogoutTask(ApiClient api, Handler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("clientId", api.getClientId());
            params.put("userId", api.getUserId());
            // The handler also goes to the request, so replies and the failure code 47 reach the
            // same handler.
            LogoutRequest request = new LogoutRequest(handler, params, ApiClient.context, api);
            api.sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse and I/O failures are reported the same way, as result code 47 on the handler.
            api.sendResultCode(handler, 47);
        } catch (IOException e) {
            e.printStackTrace();
            api.sendResultCode(handler, 47);
        }
    }
}
