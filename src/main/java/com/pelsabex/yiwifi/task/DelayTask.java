/*
 * An AsyncTask that sleeps on a background thread for the given milliseconds and then, back on the
 * UI thread, passes the result 0 to an optional TaskCallback.
 */
package com.pelsabex.yiwifi.task;

import android.os.AsyncTask;

public class DelayTask extends AsyncTask<Void, Integer, Integer> {

    private long delayMillis;
    private TaskCallback listener;

    public DelayTask(long millis) {
        delayMillis = millis;
    }

    @Override
    protected void onPreExecute() {
    }

    // sleep for the delay given to the constructor
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
        }
        // An interrupt ends the sleep early but still returns 0; a task stopped with cancel skips
        // onPostExecute, so the listener is not called.
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    // notify the listener once the delay has passed
    @Override
    protected void onPostExecute(Integer result) {
        notifyListener(result);
    }

    protected void notifyListener(Integer result) {
        if (listener != null) {
            listener.onCompleted(result);
        }
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }
}
