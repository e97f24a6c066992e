/*
 * Background job that asks the server for a payment order for one product and hands the reply to
 * CreateSignOrderRequest. ApiClient.createAlipayOrder submits it to the shared executor, and
 * sendRequest does the posting.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.CreateSignOrderRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class AlipayOrderTask implements Runnable {
    final ApiClient client;
    private final Handler handler;
    private final int productId;

    AlipayOrderTask(ApiClient client, int productId, Handler handler) {
        this.client = client;
        this.productId = productId;
        this.handler = handler;
    }

    public void run() {
        try {
            // A fresh map is built on each run, and the user and client ids are read when the task
            // runs, not when it is queued. A login change between submit and run is therefore
            // picked up.
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", client.getUserId());
            params.put("clientId", client.getClientId());
            params.put("productId", productId);
            params.put("paymentChannel", "alipay");
            CreateSignOrderRequest request = new CreateSignOrderRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON and IO failures end the same way: message 63 goes to the handler if one was
            // given, and the request never parses anything.
            client.sendResultCode(handler, 63);
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 63);
        }
    }
}
