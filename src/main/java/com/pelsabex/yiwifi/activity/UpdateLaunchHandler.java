/*
 * Starts UpdateActivity when message 1 arrives from the confirm dialog. It re-reads the stored
 * update JSON and passes the app name, file URL and file size as extras; other message codes are
 * ignored.
 */
package com.pelsabex.yiwifi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.pojo.UpdateCheckResponse;
import com.google.gson.Gson;

class UpdateLaunchHandler extends Handler {
	final ConnectActivity connectActivity;

	UpdateLaunchHandler(ConnectActivity connectActivity) {
		this.connectActivity = connectActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			String updateMetaJson = this.connectActivity.prefs.getString("pref_last_update_meta", "");
			
			Gson gson = new Gson();
			// Expects pref_last_update_meta to still hold JSON, since the dialog was only shown
			// when it did; an empty string would parse to null here.
			UpdateCheckResponse response = gson.fromJson(updateMetaJson, UpdateCheckResponse.class);
					
			Intent intent = new Intent(this.connectActivity.context, UpdateActivity.class);
			intent.putExtra("appName", "易WiFi");
			intent.putExtra("url", response.data.getFileUrl());
			intent.putExtra("fileSize", response.data.getFileSize());
			this.connectActivity.startActivity(intent);
		}
	}
}
