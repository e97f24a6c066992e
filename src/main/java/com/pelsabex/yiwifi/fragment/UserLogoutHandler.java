/*
 * Logs the user out on code 0: the current user is removed before the fragment's logout listener
 * is notified, and all other codes are ignored.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.entity.CurrentUser;

class UserLogoutHandler extends Handler {

    private final UserFragment fragment;

    UserLogoutHandler(UserFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                CurrentUser.getCurrentUser(fragment.context).removeUser();
                fragment.logoutListener.onFinish();
                break;
            default:
                break;
        }
    }
}
