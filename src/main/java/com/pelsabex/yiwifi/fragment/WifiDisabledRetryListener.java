/*
 * On retry it shows the opening view, then uses TaskManager to schedule message 3456 to the
 * fragment's handler after a delay of 10000.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;

import com.pelsabex.yiwifi.task.TaskManager;

class WifiDisabledRetryListener implements View.OnClickListener {

    final WifiDisabledFragment fragment;

    WifiDisabledRetryListener(WifiDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showOpening();
        TaskManager.startDelayedTask(fragment.context, 3456,
                10000, fragment.handler);
    }
}
