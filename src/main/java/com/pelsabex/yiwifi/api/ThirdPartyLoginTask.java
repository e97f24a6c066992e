/*
 * Background job that logs in through a third-party platform. The server receives the platform
 * name, the nickname and icon URL, plus the open and union ids read from ShareSDK. LoginRequest
 * handles the reply, and a JSON or IO failure sends 43.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.LoginRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class ThirdPartyLoginTask implements Runnable {
    final ApiClient client;
    private final Handler handler;
    private final String iconUrl;
    private final String platform;
    private final String nickname;

    ThirdPartyLoginTask(ApiClient client, String platform,String nickname, String iconUrl, Handler handler){
        this.client = client;
        this.platform = platform;
        this.nickname = nickname;
        this.iconUrl = iconUrl;
        this.handler = handler;
    }

    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("clientId", client.getClientId());
            params.put("platform", platform);
            // The open id and union id come from BaseApi, which reads ShareSDK state when the task
            // runs. Either can be "" when the platform authorization is not valid.
            params.put("openid", client.getOpenId());
            params.put("unionid", client.getUnionId());
            params.put("nickname", nickname);
            params.put("headIconUrl", iconUrl);
            LoginRequest request = new LoginRequest(handler, params, ApiClient.context, client);
            // Besides appearing in the params, the platform is also set on the request object
            // itself.
            request.setPlatform(platform);
            client.sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 43);
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 43);
        }
    }
}
