/*
 * Downloads the update file on a worker thread and reports to UpdateActivity through numbered
 * status messages: 0 with the total length, 1 after each chunk with the running byte count, 2 on
 * completion, 3 after a back-key cancel, and -1 on any failure. It reads downloadUrl, fileName and
 * the cancelled flag from the activity. It writes to external storage when that is available and
 * otherwise to the app's private files directory.
 */
package com.pelsabex.yiwifi.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.pelsabex.yiwifi.util.DeviceUtils;
import com.pelsabex.yiwifi.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadRunnable implements Runnable {
	final UpdateActivity updateActivity;

	DownloadRunnable(UpdateActivity updateActivity) {
		this.updateActivity = updateActivity;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(updateActivity.downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setInstanceFollowRedirects(true);

			connection.setRequestProperty("Referer", "Android");
			connection.setDoInput(true);
			connection.connect();

			// Only HTTP 200 proceeds; any other response code is reported as -1, so the progress
			// handler can retry.
			if (connection.getResponseCode() == 200) {
				InputStream inputStream = connection.getInputStream();

				int fileSize = connection.getContentLength();

				// A missing or non-positive Content-Length counts as failure, because the progress
				// bar maximum is set from it.
				if (fileSize > 0 && inputStream != null) {
					FileOutputStream fileOutputStream;

					// save data size
					Bundle sizeBundle = new Bundle();
					sizeBundle.putInt("max_size", fileSize);
					updateActivity.sendStatusWithData(0, sizeBundle);

					if (DeviceUtils.isExternalStorageAvailable()) {
						fileOutputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
								updateActivity.fileName).getAbsolutePath());
					} else {
						fileOutputStream = updateActivity.openFileOutput(updateActivity.fileName,
								Context.MODE_WORLD_READABLE);
					}

					byte[] buf = new byte[1024];
					int downloadSize = 0;

					while (true) {
						// The flag is polled before each 1 KB read, so a cancel stops the copy
						// within one chunk.
						if (updateActivity.cancelled) {
							Logger.debug("Download was interrupted");
							break;
						}
						int count = inputStream.read(buf);
						if (count == -1) {
							break;
						}
						fileOutputStream.write(buf, 0, count);
						downloadSize += count;

						// send download progress message
						Bundle progressBundle = new Bundle();
						progressBundle.putInt("download_size", downloadSize);
						updateActivity.sendStatusWithData(1, progressBundle);
					}
					fileOutputStream.close();

					// download finished
					if (updateActivity.cancelled) {
						updateActivity.sendStatus(3);

					} else {
						updateActivity.sendStatus(2);
					}

					inputStream.close();

				} else {
					Logger.error("read file size error");
					updateActivity.sendStatus(-1);
				}
			} else {
				Logger.debug("response code:" + connection.getResponseCode());
				updateActivity.sendStatus(-1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("download err:" + e.getMessage());
			// Any exception, such as a network or file error, is reported as -1 and takes the same
			// retry path as a bad response.
			updateActivity.sendStatus(-1);
		}
	}
}
