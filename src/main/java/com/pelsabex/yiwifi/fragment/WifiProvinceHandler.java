package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.PelsaBex;

/**
 * Binds the current province on message 4369 and reports through bindResultHandler.
 */
class WifiProvinceHandler extends Handler {

    final WifiEnabledFragment fragment;

    WifiProvinceHandler(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == fragment.connectMessageWhat) {
            String province = PelsaBex.getProvince();
            fragment.bindManager.queryUserStatus(province, fragment.bindResultHandler);
        }
    }
}
