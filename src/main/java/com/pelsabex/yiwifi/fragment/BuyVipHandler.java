/*
 * On message 1 it opens BuyActivity with vip_type 1 through startActivityForResult with request
 * code 1, so the result returns to the fragment.
 */
package com.pelsabex.yiwifi.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.activity.BuyActivity;

class BuyVipHandler extends Handler {

    final WifiEnabledFragment fragment;

    BuyVipHandler(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Starting an activity needs an attached fragment, so late messages are ignored.
        if (!fragment.isAdded()) {
            return;
        }

        switch (msg.what) {
            case 1:
                Intent intent = new Intent(fragment.context, BuyActivity.class);
                intent.putExtra("vip_type", 1);
                fragment.startActivityForResult(intent, 1);
                break;
        }
    }
}
