package com.pelsabex.yiwifi.fragment;

import android.os.Message;
import android.view.View;

/**
 * Debounces refresh clicks through refreshHandler.
 */
class UserDelayClickListener implements View.OnClickListener {

    private final UserFragment fragment;

    UserDelayClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // restart the one-second delay on every click
        fragment.refreshHandler.removeMessages(fragment.refreshMessageWhat);
        Message message = Message.obtain();
        message.what = fragment.refreshMessageWhat;
        // Rapid clicks keep pushing the refresh back, so it runs once, 1000 ms after the last
        // click.
        fragment.refreshHandler.sendMessageDelayed(message, 1000);
    }
}
