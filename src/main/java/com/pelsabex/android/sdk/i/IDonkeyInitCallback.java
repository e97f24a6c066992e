/*
 * Single no-argument callback that signals initialization has finished.
 */
package com.pelsabex.android.sdk.i;

public interface IDonkeyInitCallback {
	void onInitFinished();
}
