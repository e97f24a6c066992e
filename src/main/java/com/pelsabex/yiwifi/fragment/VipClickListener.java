/*
 * On click it only calls the VIP fragment's startScan.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;

class VipClickListener implements View.OnClickListener {

    final VipFragment fragment;

    VipClickListener(VipFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startScan();
    }
}
