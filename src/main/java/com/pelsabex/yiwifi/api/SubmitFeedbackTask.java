/*
 * Background job that posts user feedback text and contact info, with the client and user ids,
 * through FeedbackRequest. ApiClient.submitFeedback queues it only when a client id exists. A JSON
 * or IO failure sends 32.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.request.FeedbackRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

class SubmitFeedbackTask implements Runnable {
    final ApiClient client;
    private final Handler handler;
    private final String content;
    private final String contactInfo;

    SubmitFeedbackTask(ApiClient client, String content, String contactInfo, Handler handler) {
        this.client = client;
        this.content = content;
        this.contactInfo = contactInfo;
        this.handler = handler;
    }

    public void run() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("clientId", client.getClientId());
            params.put("userId", client.getUserId());
            // Both strings are URL-encoded as UTF-8 before going into the JSON body; "a b&c"
            // becomes "a+b%26c".
            params.put("content", URLEncoder.encode(content, "UTF-8"));
            params.put("contactInfo", URLEncoder.encode(contactInfo, "UTF-8"));
            FeedbackRequest request = new FeedbackRequest(handler, params, ApiClient.context, client);
            client.sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 32);
        } catch (IOException e) {
            e.printStackTrace();
            client.sendResultCode(handler, 32);
        }
    }
}
