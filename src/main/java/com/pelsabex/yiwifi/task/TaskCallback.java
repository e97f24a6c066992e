package com.pelsabex.yiwifi.task;

/**
 * Callback for one finished task, which gets that task's result.
 */
public interface TaskCallback{
    /** Perform your callback code */
    void onCompleted(Object object);
}
