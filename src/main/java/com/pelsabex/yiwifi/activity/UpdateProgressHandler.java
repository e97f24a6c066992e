/*
 * Runs on the main thread and turns UpdateActivity's download status codes into UI. 0 sets the bar
 * maximum, 1 updates progress and percentage, and 2 installs and closes. -1 retries or, past the
 * limit, opens the URL in another app. Code 3 from a cancelled download matches no case and has no
 * effect.
 */
package com.pelsabex.yiwifi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.util.Logger;

class UpdateProgressHandler extends Handler {
	final UpdateActivity updateActivity;

	UpdateProgressHandler(UpdateActivity updateActivity) {
		this.updateActivity = updateActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// download failed
		case -1:
			// retryCount starts at 1. The first two failures retry (count 2, then 3), and the
			// third failure (count 4) gives up, so there are three download attempts in all.
			updateActivity.retryCount++;
			
			// retry times
			if (updateActivity.retryCount <= 3) {
				// Cancelling first makes startDownload see the future as cancelled or done, so it
				// submits a new task.
				updateActivity.downloadFuture.cancel(true);            			
				updateActivity.startDownload();
				
			} else {
				// give up and hand the download URL to another app
				Uri appUri = Uri.parse(updateActivity.downloadUrl);
				Intent appIntent = new Intent(Intent.ACTION_VIEW, appUri);
				updateActivity.startActivity(appIntent);
				
				updateActivity.executor.shutdown();
				updateActivity.finish();					
			}

			break;
			
		// download complete
		case 2:
			updateActivity.installApk();
			
			updateActivity.executor.shutdown();
			updateActivity.finish();
			break;
			
		// total size
		case 0:
			int totalSize = msg.getData().getInt("max_size");            			
			Logger.info("Total size: " + totalSize);
			updateActivity.progressBar.setMax(totalSize);
			
			break;
			
		// download progress
		case 1:
			int downloadSize = msg.getData().getInt("download_size");
			updateActivity.progressBar.setProgress(downloadSize);
			
			// set progress
			double percent = 1.0 * downloadSize / (updateActivity.progressBar.getMax()) * 100;
			updateActivity.sizeText.setText((int) percent + "%");
			break;
		}
	}
}
