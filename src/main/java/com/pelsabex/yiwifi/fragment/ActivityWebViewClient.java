/*
 * Makes shouldOverrideUrlLoading return false, so link navigation in the activity fragment's
 * WebView stays inside that WebView.
 */
package com.pelsabex.yiwifi.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ActivityWebViewClient extends WebViewClient {

    final ActivityFragment fragment;

    ActivityWebViewClient(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
