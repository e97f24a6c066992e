/*
 * AsyncTask that sleeps delayMillis on a background thread, then hands 0 to the callback on the UI
 * thread.
 */
package com.pelsabex.android.sdk.portal;

import android.os.AsyncTask;

public final class DelayTask extends AsyncTask {

	private ResultCallback callback;
	private long delayMillis;

	public DelayTask(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	/**
	 * Always yields 0, so the callback learns only that the delay ended.
	 */
	private Integer waitDelay() {
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			// interrupted early; completion is reported anyway
		}
		return 0;
	}

	/**
	 * Must be set before execute; it is read in onPostExecute, and a null callback means nothing
	 * is reported.
	 */
	public final void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return waitDelay();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer val = (Integer) result;
		if (callback != null) {
			callback.onResult(val);
		}
	}

	@Override
	protected final void onPreExecute() {

	}

	@Override
	protected final void onProgressUpdate(Object[] progress) {

	}
}
