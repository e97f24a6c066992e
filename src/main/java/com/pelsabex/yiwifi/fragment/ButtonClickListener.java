package com.pelsabex.yiwifi.fragment;

import android.view.View;

/**
 * The PC surf screen's action button: starts the QR scan.
 */
class ButtonClickListener implements View.OnClickListener {

    final PcSurfFragment fragment;

    ButtonClickListener(PcSurfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Any click on the attached view starts the scan; the view itself is not read.
        fragment.startScan();
    }
}
