/*
 * Keeps a ProgressWebView's progress bar in step with page loading: any progress below 100 makes
 * the bar visible and sets its value, and 100 hides it.
 */
package com.pelsabex.yiwifi.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Drives the progress bar of a ProgressWebView: shown while a page loads, hidden at 100.
 */
class ProgressChromeClient extends WebChromeClient {

	final ProgressWebView webView;

	ProgressChromeClient(ProgressWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			webView.progressBar.setVisibility(View.GONE);
		} else {
			// A finished load leaves the bar GONE, so the next load's first report below 100 has
			// to show it again.
			if (webView.progressBar.getVisibility() == View.GONE) {
				webView.progressBar.setVisibility(View.VISIBLE);
			}
			webView.progressBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
}
