/*
 * Callback pair that reports whether a bind login succeeded or failed; neither method carries any
 * detail.
 */
package com.pelsabex.android.sdk.i;

public interface IBindLoginListener {
	void onBindSuccess();
	
	void onBindFailed();
}
