/*
 * Callback for a web page load, reporting a finish with code, url and description, or a failure
 * code.
 */
package com.pelsabex.android.sdk.callback;

public interface WebLoginListener {
	public void onPageFinised(int errCode,String url,String description);
	public void onPageFailed(int errCode);
}
