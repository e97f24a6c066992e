/*
 * AsyncTask that compresses the folder args[0] into the zip file args[1] at maximum compression,
 * using PortalHelper.zipFileTree. It then passes the zip path, or null on failure, to the callback
 * on the UI thread.
 */
package com.pelsabex.android.sdk.portal;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

public final class ZipTask extends AsyncTask {

	private ResultCallback callback;

	/**
	 * Returns args[1] once the zip is complete, or null after any failure, with its streams closed.
	 */
	private static String zipFile(String args[]) {
		FileOutputStream fileWriter = null;
		ZipOutputStream zip = null;
		try {
			String srcFolder = args[0];
			String destZipFile = args[1];
			// A bad destination path fails here, reaches the catch, and yields null.
			fileWriter = new FileOutputStream(destZipFile);
			zip = new ZipOutputStream(fileWriter);
			zip.setLevel(Deflater.BEST_COMPRESSION);
			File file = new File(srcFolder);
			// The folder's own name becomes the base passed to zipFileTree, e.g. folder logs gives
			// base name logs.
			String zipFileName = file.getName();
			PortalHelper.zipFileTree(zip, file, zipFileName);
			// Closing the ZipOutputStream also closes the FileOutputStream beneath it.
			zip.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException ignored) {
				}
			}
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException ignored) {
				}
			}
			return null;
		}
		return args[1];
	}

	public final void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The cast needs the params array itself to be a String[] holding the source folder and
		// the destination zip path.
		return zipFile((String[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Null here means the zip failed; otherwise it is the destination path from args[1].
		String fileName = (String) result;
		if (callback != null) {
			callback.onResult(fileName);
		}
	}

}
