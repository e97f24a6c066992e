/*
 * On message 1 it opens LoginActivity with extra_source_id set to 1.
 */
package com.pelsabex.yiwifi.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.activity.LoginActivity;

class LoginHandler extends Handler {

    final WifiEnabledFragment fragment;

    LoginHandler(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive once the fragment is detached are ignored, since startActivity
        // needs an attached fragment.
        if (!fragment.isAdded()) {
            return;
        }

        switch (msg.what) {
            case 1:
                Intent intent = new Intent(fragment.context, LoginActivity.class);
                intent.putExtra("com.pelsabex.yiwifi.extra_source_id", 1);
                fragment.startActivity(intent);
                break;
        }
    }
}
