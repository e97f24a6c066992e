/*
 * Carries the context, request id and handler for one delayed task and, when that task completes,
 * hands them to TaskManager.finishTask, which clears the task's entry and sends the id.
 */
package com.pelsabex.yiwifi.task;

import android.content.Context;
import android.os.Handler;

/**
 * Listener that's called when DelayTask finish (reach the delayMillis)
 */
class TaskFinishListener implements TaskCallback{

    private final Context context;
    private final int requestId;
    private final Handler handler;

    TaskFinishListener(Context context, int requestId, Handler handler) {
        this.context = context;
        this.requestId = requestId;
        this.handler = handler;
    }

    @Override
    public void onCompleted(Object object) {
        TaskManager.finishTask(context, requestId, handler);
    }
}
