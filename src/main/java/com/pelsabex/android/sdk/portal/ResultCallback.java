/*
 * One-method callback through which DelayTask, ZipTask and MessageCallback report their results.
 */
package com.pelsabex.android.sdk.portal;

public interface ResultCallback {
	void onResult(Object results);
}
