/*
 * Callback with a single method signalled when initialisation has finished.
 */
package com.pelsabex.android.sdk.callback;

public interface IDonkeyInitCallback {
	public void onInitFinished();
}
