/*
 * Finishes an activity when message 1 arrives, holding it only weakly so a queued message does not
 * keep a destroyed activity in memory.
 */
package com.pelsabex.yiwifi.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Weak reference to current activity, will call finish when receive finish message.
 * 
 */
class WeakFinishHandler extends Handler {
    WeakReference<Activity> activityRef;
    
    WeakFinishHandler(Activity anActivity) {
        activityRef = new WeakReference<Activity>(anActivity);
    }
    
    @Override
    public void handleMessage(Message msg) {
        Activity activity = activityRef.get();
        
        // Other codes are ignored, and finish is skipped if the activity has already been
        // collected.
        if (msg.what == 1 && activity != null) {
            activity.finish();
        }
    }
}
