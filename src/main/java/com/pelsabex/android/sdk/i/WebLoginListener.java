/*
 * Receives the outcome of a web page load: either a failure with a status code, or completion with
 * status, URL and response text.
 */
package com.pelsabex.android.sdk.i;

public interface WebLoginListener {
	void onPageFailed(int status);

	void onPageFinised(int status, String url, String response);
}
