/*
 * Background job that sends a mobile bind request for the given SSID through
 * ApiClient.sendRequest, and RequestMobileBindRequest handles the reply. It sends the user and
 * client ids, the static device id, and the Wi-Fi MAC. Any JSON or IO failure sends 113 to the
 * handler.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.RequestMobileBindRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class BindWifiTask implements Runnable {
    final ApiClient client;
    private final Handler handler;
    private final String ssid;

    BindWifiTask(ApiClient client, String ssid, Handler handler) {
        this.client = client;
        this.ssid = ssid;
        this.handler = handler;
    }

    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", client.getUserId());
            params.put("clientId", client.getClientId());
            params.put("ssid", ssid);
            // Takes the device id cached by the BaseApi constructor; it is not read fresh from
            // telephony here.
            params.put("imei", ApiClient.imei);
            // The MAC is read when the task runs, not when it was queued.
            params.put("mac", ApiClient.wifiInfo.getMacAddress());
            RequestMobileBindRequest request = new RequestMobileBindRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            client.sendResultCode(handler, 113);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 113);
        }
    }
}
