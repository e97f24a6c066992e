package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.PelsaBex;

/**
 * Queries the user status for the current province on connectMessageWhat (0x1111) and reports
 * through requestResultHandler.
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
            fragment.bindManager.queryUserStatus(province, fragment.requestResultHandler);
        }
    }
}
