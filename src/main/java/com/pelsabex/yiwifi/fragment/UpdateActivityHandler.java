/*
 * Handles the download choice of the update dialog by starting UpdateActivity with the app name
 * and the file URL and size.
 */
package com.pelsabex.yiwifi.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.activity.UpdateActivity;
import com.pelsabex.yiwifi.pojo.UpdateCheckResponse;
import com.google.gson.Gson;

class UpdateActivityHandler extends Handler {

    final AboutFragment fragment;

    UpdateActivityHandler(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // Reads the same preference key the dialog was built from, so the URL and size match
            // what the dialog showed.
            String updateMetaJson = fragment.prefs.getString("pref_last_update_meta", "");
            Gson gson = new Gson();
            UpdateCheckResponse response = gson.fromJson(updateMetaJson, UpdateCheckResponse.class);

            Intent intent = new Intent(fragment.context, UpdateActivity.class);
            intent.putExtra("appName", "易WiFi");
            intent.putExtra("url", response.data.getFileUrl());
            intent.putExtra("fileSize", response.data.getFileSize());
            fragment.startActivity(intent);
        }
    }
}
