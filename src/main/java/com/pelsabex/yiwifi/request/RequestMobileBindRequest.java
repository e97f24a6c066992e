/*
 * Requests a mobile account binding with the user's token and passes the account details to the
 * handler. Code 0 sends what 111 with a bundle holding the service id, account type, SSID, WLAN
 * username and password, and notify URL. Any other code sends 112 with the server code in arg1, so
 * the receiver can tell failures apart.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.pojo.RequestVipAccountResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMobileBindRequest extends BaseRequest2 {

    public RequestMobileBindRequest(Handler handler, HashMap<String,Object> params,
            Context context, ApiClient client) {
        super(handler, params, context, client);
    }

    @Override
    public String getUrl() {
        return "https://api.hotspot.example/vip/requestMobileBind";
    }

    @Override
    public void handleResponse(JSONObject data) throws JSONException {
        RequestVipAccountResponse res = new RequestVipAccountResponse(data);
        switch (res.getCode()) {
        case 0:
            Message msg = getHandler().obtainMessage();
            msg.what = 111;
            Bundle bundle = new Bundle();
            bundle.putString("serviceId", res.data.getServiceId());
            // accountType is the only int in the bundle; the other five values are strings.
            bundle.putInt("accountType", res.data.getAccountType());
            bundle.putString("ssid", res.data.getSsid());
            bundle.putString("wlanUsername", res.data.getWlanUsername());
            bundle.putString("wlanPassword", res.data.getWlanPassword());
            bundle.putString("notifyUrl", res.data.getNotifyUrl());
            msg.setData(bundle);
            sendMessage(msg);
            break;
        default:
            // Example: a server code of 2001 arrives as arg1 = 2001 and arg2 = 0.
            sendWithArgs(112, res.getCode(), 0);
            break;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", CurrentUser.getCurrentUser(context).getToken());
        return headers;
    }

}
