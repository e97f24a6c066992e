/*
 * Background job that redeems a coupon code for the current user and client through
 * ActivateCouponRequest. Either exception sends 93 to the handler.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.ActivateCouponRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class RedeemCouponTask implements Runnable {
    final ApiClient client;
    private final Handler handler;
    private final String couponCode;

    RedeemCouponTask(ApiClient client, String couponCode, Handler handler) {
        this.client = client;
        this.couponCode = couponCode;
        this.handler = handler;
    }

    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", client.getUserId());
            params.put("clientId", client.getClientId());
            // The coupon code is placed as given; unlike the feedback text it is not URL-encoded.
            params.put("couponCode", couponCode);
            ActivateCouponRequest request = new ActivateCouponRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 93);
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 93);
        }
    }
}
