package com.pelsabex.yiwifi.fragment;

import android.os.Message;
import android.view.View;

/**
 * Debounces check-in clicks through checkinHandler.
 */
class UserDelayClickListener implements View.OnClickListener {

    private final UserFragment fragment;

    UserDelayClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // restart the one-second delay on every click
        fragment.checkinHandler.removeMessages(fragment.checkinMessageWhat);
        Message message = Message.obtain();
        message.what = fragment.checkinMessageWhat;
        // Rapid clicks keep pushing the check-in back, so it runs once, 1000 ms after the last
        // click.
        fragment.checkinHandler.sendMessageDelayed(message, 1000);
    }
}
