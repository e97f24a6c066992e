/*
 * Callback pair reporting whether a bind step succeeded or failed.
 */
package com.pelsabex.android.sdk.callback;

public interface IBindLoginListener {
	public void onBindSuccess();
	public void onBindFailed();
}
