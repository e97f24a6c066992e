/*
 * Shows the new-version confirm dialog when message 141 reaches the main thread. The dialog is
 * built from update metadata stored as JSON in preferences under pref_last_update_meta. Confirming
 * hands control to the activity's updateLaunchHandler, which reads the same stored JSON again.
 */
package com.pelsabex.yiwifi.activity;

import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.pojo.UpdateCheckResponse;
import com.pelsabex.yiwifi.util.DialogUtils;
import com.pelsabex.yiwifi.util.Logger;
import com.google.gson.Gson;

class ConnectUpdateHandler extends Handler {
	final ConnectActivity connectActivity;

	ConnectUpdateHandler(ConnectActivity connectActivity) {
		this.connectActivity = connectActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// update check result
			case 141: {
				String updateMetaJson = this.connectActivity.prefs.getString("pref_last_update_meta", "");
				Logger.debug("updateMetaJson: " + updateMetaJson);
				
				// With nothing stored the message is ignored and no dialog appears.
				if (!"".equals(updateMetaJson)) {
					Gson gson = new Gson();
					// Parsing expects the stored JSON to carry a data object, because the next
					// lines read the size, description and version name from it.
					UpdateCheckResponse response = gson.fromJson(updateMetaJson, UpdateCheckResponse.class);
					
					String updateSizeStr = response.data.getFileSize();
					String descStr = response.data.getDescription();
					
					DialogUtils.showConfirmDialog(
							this.connectActivity.context, 
							this.connectActivity.getString(R.string.download_new_version) + response.data.getVersionName(),
							"更新内容：\n" + descStr, 
							"下载更新（" + updateSizeStr + "）",
							this.connectActivity.updateLaunchHandler);
				}
				break;
			}
		}		
	}
}
