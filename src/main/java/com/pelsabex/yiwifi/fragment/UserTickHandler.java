/*
 * Runs the user fragment's check-in when a message with the fragment's check-in code arrives;
 * messages with any other code are ignored.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Checks in when the delayed tick 4626 arrives.
 */
class UserTickHandler extends Handler {

    private final UserFragment fragment;

    UserTickHandler(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == fragment.checkinMessageWhat) {
            fragment.checkIn();
        }
    }
}
