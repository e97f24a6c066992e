/*
 * Posts an upload's metadata as a form-encoded body built by PortalHelper.buildQueryString. The
 * metadata is the file name and size plus the token and user id read from UploadService. It
 * reports to the Handler the same way as the file upload: AppConstants.msgConnect when the
 * response equals "success" ignoring case, otherwise 0. It runs on UploadService's executor.
 */
package com.pelsabex.android.sdk.service.account;

import android.os.Handler;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.portal.PortalHelper;

import java.util.HashMap;
import java.util.Map;

final class MetaUploadTask implements Runnable {

    private final String fileName;
    private final int fileSize;
    private UploadService service;
    private final Handler handler;

    MetaUploadTask(UploadService uploadService,
                                  String fileName,
                                  int fileSize,
                                  Handler paramHandler) {
        service = uploadService;
        this.fileName = fileName;
        this.fileSize = fileSize;
        handler = paramHandler;
    }

    @Override
    public final void run() {

        final Map<String, String> params = new HashMap<String, String>();
        params.put("openudid", UploadService.getToken());
        params.put("snuid", UploadService.getCurrentUserId());
        // versionCode is a fixed string and is not read from the installed package.
        params.put("versionCode", "24");
        // The name given by the caller is sent as it is.
        params.put("fileName", fileName);
        // fileSize is an int, so sizes above Integer.MAX_VALUE cannot be passed in.
        params.put("fileSize", String.valueOf(fileSize));

        final String PATH_UPLOAD_META = "http://log.example/uploadMeta";

        // No extra headers are set, and the empty map is passed as it is.
        final Map<String, String> headers = new HashMap<String, String>();
        final String postBody = PortalHelper.buildQueryString(params);

        String result = HttpUtils.postHtml(PATH_UPLOAD_META, postBody, headers);
        if ("success".equalsIgnoreCase(result)) {
            UploadService.sendMessage(handler, AppConstants.msgConnect);
        } else {
            UploadService.sendMessage(handler, 0);
        }
    }
}
