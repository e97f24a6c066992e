/*
 * Background job that registers this install. It collects the Wi-Fi MAC, the cached device ids,
 * and URL-encoded brand, model, OS version, operator and channel strings into an InstallRequest,
 * then sends it through ApiClient.sendRequest. ApiClient.registerDevice queues it only while no
 * client id is stored. Any failure sends 6.
 */
package com.pelsabex.yiwifi.api;

import android.os.Build;
import android.os.Handler;

import com.pelsabex.yiwifi.request.InstallRequest;
import com.pelsabex.yiwifi.util.DeviceUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

class RegisterDeviceTask implements Runnable {
    final ApiClient client;
    private final Handler handler;

    RegisterDeviceTask(ApiClient client, Handler handler) {
        this.client = client;
        this.handler = handler;
    }

    public void run() {
        try {
            String macAddress = ApiClient.wifiInfo.getMacAddress();
            // Each text field is URL-encoded as UTF-8 before going into the map, so a space
            // becomes "+"; a model "A B" is sent as "A+B".
            String brand = URLEncoder.encode(Build.BRAND, "UTF-8");
            String model = URLEncoder.encode(Build.MODEL, "UTF-8");
            String osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            String operator = URLEncoder.encode(DeviceUtils.getSimOperatorName(ApiClient.context), "UTF-8");
            // This value is passed through URLEncoder again when it is put in the map, so any "%"
            // it holds becomes "%25".
            String metaData = DeviceUtils.getMetaDataEncoded(ApiClient.context, "UMENG_CHANNEL");
            HashMap<String, Object> params = new HashMap<>();
            params.put("imei", ApiClient.imei);
            params.put("imsi", ApiClient.imsi);
            params.put("mac", macAddress);
            params.put("brand", brand);
            params.put("model", model);
            params.put("osVersion", osVersion);
            params.put("operator", operator);
            params.put("channel", URLEncoder.encode(metaData, "UTF-8"));
            InstallRequest installRequest = new InstallRequest(handler, params, ApiClient.context, client);
            client.sendRequest(installRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 6);
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 6);
        }
    }
}
