/*
 * Fetches the activity list on a worker thread, caches a successful JSON reply and its fetch time
 * in the shared ApiClient preferences, and reports the outcome to the handler as message 121, 122
 * or 123.
 */
package com.pelsabex.yiwifi.api;

import android.os.Handler;

import com.pelsabex.yiwifi.data.HttpUtils;
import com.pelsabex.yiwifi.util.Logger;
import com.pelsabex.yiwifi.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ActivityListRunnable implements Runnable {
    private final Handler handler;

    final ApiClient api;

    ActivityListRunnable(ApiClient api, Handler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public void run() {
        String httpResult = HttpUtils.fetchHtml("http://api.hotspot.example/getActivities", null);
        // A reply that isJson rejects is reported as 123 without touching the cache.
        if (StringUtils.isJson(httpResult)) {
            try {
                JSONObject json = new JSONObject(httpResult);
                // getInt throws JSONException when the reply has no numeric code field, which
                // lands in the catch below and also gives 123.
                switch (json.getInt("code")){
                    case 0:{
                        Logger.debug(httpResult);
                        // The raw reply and the timestamp are stored before 121 is sent, so the
                        // handler can read them from the preferences once it gets the message.
                        ApiClient.prefs.putString("pref_get_activity_list_result", httpResult);
                        ApiClient.prefs.putLong("pref_activity_list_update_timestamp", System.currentTimeMillis());
                        handler.sendEmptyMessage(121);
                        break;
                    }
                    case 1001:{
                        // Code 1001 clears the cached list but still stamps the time; any other
                        // code leaves both preferences untouched.
                        ApiClient.prefs.putString("pref_get_activity_list_result", "");
                        ApiClient.prefs.putLong("pref_activity_list_update_timestamp", System.currentTimeMillis());
                        handler.sendEmptyMessage(122);
                        break;
                    }
                    default:{
                        handler.sendEmptyMessage(122);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(123);
            }
        } else {
            handler.sendEmptyMessage(123);
        }
    }
}
