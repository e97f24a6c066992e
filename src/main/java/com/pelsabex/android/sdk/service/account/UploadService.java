/*
 * Each public method wraps its request in a Runnable and submits it to the executor inherited from
 * PortalBase. All network work and Handler messages therefore happen off the calling thread.
 */
package com.pelsabex.android.sdk.service.account;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.network.AppState;

public final class UploadService extends PortalBase {
    public UploadService(Context context) {
        super(context);
    }

    public final void uploadFileMetaAsync(final String fileName,
                                          final int fileSize,
                                          final Handler handler) {

        final MetaUploadTask uploadMetaTask = new MetaUploadTask(this, fileName, fileSize, handler);
        executor.submit(uploadMetaTask);
    }

    public final void uploadFileAsync(final String filePath, final Handler handler) {
        final FileUploadTask uploadFileTask = new FileUploadTask(this, filePath, handler);
        executor.submit(uploadFileTask);
    }

    public final void retryPendingUploads() {
        // The retry task is submitted only when URLs are pending. The task itself polls until the
        // queue is empty, so items added or removed meanwhile are still handled.
        if (AppState.getInstance(appContext).pendingUrls.size() != 0) {
            final PendingUrlRetryTask uploadQueuedUrlsTask = new PendingUrlRetryTask(this);
            executor.submit(uploadQueuedUrlsTask);
        }
    }
}
