/*
 * Starts the asset query on a worker thread: it collects the client and user ids into a parameter
 * map, builds the request with the handler and context, and sends it through ApiClient.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.QueryAssetRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Builds a QueryAssetRequest from the client id and the user id and sends it through the client.
 */
class QueryAssetTask implements Runnable {
    private final Handler handler;
    final ApiClient api;

    QueryAssetTask(ApiClient api, Handler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A JSON or I/O failure while building or sending the request is reported through
        // sendResultCode with code 4, so the handler still hears back.
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("clientId", api.getClientId());
            params.put("userId", api.getUserId());
            QueryAssetRequest request = new QueryAssetRequest(handler, params, ApiClient.context, api);
            api.sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
            api.sendResultCode(handler, 4);
        } catch (IOException e) {
            e.printStackTrace();
            api.sendResultCode(handler, 4);
        }
    }
}
