/*
 * Background job that creates an order for one product with the payment channel fixed to "credit".
 * CreateCreditOrderRequest handles the reply through ApiClient.sendRequest.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.CreateCreditOrderRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class CreditOrderTask implements Runnable {
    final ApiClient client;
    private final Handler handler;
    private final int productId;

    CreditOrderTask(ApiClient client, int productId, Handler handler) {
        this.client = client;
        this.productId = productId;
        this.handler = handler;
    }

    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", client.getUserId());
            params.put("clientId", client.getClientId());
            params.put("productId", productId);
            // The channel is fixed here; the caller only picks the product id.
            params.put("paymentChannel", "credit");
            CreateCreditOrderRequest request = new CreateCreditOrderRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // Local failures send 66. Server-side error codes arrive separately, as 502 to 507
            // from sendRequest.
            client.sendResultCode(handler, 66);
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 66);
        }
    }
}
