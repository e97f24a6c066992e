package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the fragment only weakly, so a queued message does not keep it alive.
 */
class UserFragmentHandler extends Handler {

    WeakReference<UserFragment> fragmentRef;

    UserFragmentHandler(UserFragment fragment) {
        this.fragmentRef = new WeakReference<UserFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        UserFragment fragment = this.fragmentRef.get();
        // Logs out on message 1, but only if the fragment still exists and is attached.
        if (fragment != null && fragment.isAdded() && msg.what == 1) {
            fragment.logout();
        }
    }
}
