/*
 * Uploads one local file on a worker thread and reports the outcome through the caller's Handler.
 * A "success" reply (case ignored) sends AppConstants.msgConnect, and anything else sends 0.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.database.HttpUtils;

import java.io.File;

final class FileUploadTask implements Runnable {

    private final String filePath;
    private UploadService service;
    private final Handler handler;

    FileUploadTask(UploadService uploadService, String filePath, Handler paramHandler) {
        service = uploadService;
        this.filePath = filePath;
        handler = paramHandler;
    }

    @Override
    public final void run() {

        final File uploadFile = new File(filePath);
        final String url = "http://log.example/uploadFile";
        // The directory part is everything before the last '/', so "/sdcard/log/a.txt" gives
        // "/sdcard/log". A path with no '/' makes lastIndexOf return -1, and substring then
        // throws.
        final String directoryPath = filePath.substring(0, filePath.lastIndexOf("/"));
        final String fileName = uploadFile.getName();

        String result = HttpUtils.uploadFile(url, directoryPath, fileName);
        if ("success".equalsIgnoreCase(result)) {
            UploadService.sendMessage(handler, AppConstants.msgConnect);
        } else {
            UploadService.sendMessage(handler, 0);
        }

        // The file is deleted whether or not the upload succeeded.
        uploadFile.delete();
    }

}
