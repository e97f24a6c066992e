/*
 * Drains the shared pendingUrls queue held in AppState and fetches each URL with the SDK user
 * agent. It puts back only those URLs whose fetch threw IOException or whose body was not
 * JSON-like. Requeuing happens once, after the loop, so a URL that fails is not tried again within
 * the same run.
 */
package com.pelsabex.android.sdk.service.account;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.portal.PortalHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

final class PendingUrlRetryTask implements Runnable {

    PendingUrlRetryTask(UploadService service) { }

    @Override
    public final void run() {

        // Failures collect in a local queue rather than going straight back to pendingUrls. If
        // they were re-added inside the loop, poll() would hand them out again and a URL that
        // keeps failing would keep the loop going.
        ConcurrentLinkedQueue<String> failedUrls = new ConcurrentLinkedQueue<String>();
        ConcurrentLinkedQueue<String> uncompleteUrls = AppState.getInstance(UploadService.appContext).pendingUrls;

        String url = uncompleteUrls.poll();

        // The loop ends when poll returns null, so a queue emptied by another thread also ends the
        // run.
        while (url != null) {
            final Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", AppConstants.userAgent);

            // 验证URL string是否合法
            try {
                new URL(url);
            } catch (MalformedURLException e) {
            }

            try {
                String content = HttpUtils.getBody(url, headers);
                if (!PortalHelper.isJsonLike(content)) {
                    failedUrls.add(url);
                }

            } catch (IOException ex) {
                ex.printStackTrace();
                failedUrls.add(url);
            }

            url = uncompleteUrls.poll();
        }

        if (failedUrls.size() > 0) {
            AppState.getInstance(UploadService.appContext).pendingUrls.addAll(failedUrls);
        }
    }

}
