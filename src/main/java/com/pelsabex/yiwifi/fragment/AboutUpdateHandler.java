/*
 * Handles the two outcomes of the about screen's update check. On 141 it reads the last saved
 * update metadata JSON from preferences, parses it with Gson and shows a two-button dialog
 * offering the download. That dialog reports its buttons to the fragment's updateActivityHandler.
 * On 142 it shows a check-failed toast.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.pojo.UpdateCheckResponse;
import com.pelsabex.yiwifi.util.DialogUtils;
import com.pelsabex.yiwifi.util.Logger;
import com.google.gson.Gson;

class AboutUpdateHandler extends Handler {

    final AboutFragment fragment;

    AboutUpdateHandler(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the fragment is detached are dropped, because getString on a
        // detached Fragment throws.
        if (!fragment.isAdded()) {
            return;
        }

        switch (msg.what) {
            case 141:
                String updateMetaJson = fragment.prefs.getString("pref_last_update_meta", "");
                Logger.debug("updateMetaJson: " + updateMetaJson);
                // The preference defaults to an empty string, so when no metadata was ever saved
                // no dialog appears.
                if (!"".equals(updateMetaJson)) {
                    Gson gson = new Gson();
                    UpdateCheckResponse response = gson.fromJson(updateMetaJson,
                            UpdateCheckResponse.class);
                    String newVersion = response.data.getVersionName();
                    String fileSize = response.data.getFileSize();
                    String description = response.data.getDescription();
                    String message = "更新内容：\n" + description;
                    // The title is the update title string followed by the new version name, and
                    // the download button carries the file size in brackets.
                    DialogUtils.showTwoButtonDialog(fragment.context, fragment.getString(R.string.title_update_dialog)
                                    + newVersion, message, "下载更新（" + fileSize + "）", "取消",
                            fragment.updateActivityHandler);
                }
                break;

            case 142:
                Toast.makeText(fragment.context, fragment.getString(R.string.toast_check_update_failed), Toast
                        .LENGTH_SHORT).show();
                break;
        }
    }
}
