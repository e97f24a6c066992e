/*
 * On click it asks the SDK for a recommended SSID and stores it in selectedSsid before connecting
 * through checkAndConnect.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;

import com.pelsabex.android.sdk.PelsaBex;

class RecommendSsidClickListener implements View.OnClickListener {

    final WifiEnabledFragment fragment;

    RecommendSsidClickListener(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectedSsid = PelsaBex.getRecommandSSID(fragment.context);
        if (fragment.selectedSsid != null) {
            fragment.checkAndConnect();
        } else {
            // With no recommended SSID, error 1001 goes to serviceErrorHandler instead.
            fragment.serviceErrorHandler.sendEmptyMessage(1001);
        }
    }
}
