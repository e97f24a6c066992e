package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Turns PC bind results into the activation code or a reason text; messages are dropped once the
 * fragment is detached.
 */
class ActivationHandler extends Handler {

    final PcSurfFragment fragment;

    ActivationHandler(PcSurfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages can arrive after the fragment detaches, so they are dropped before any of its
        // views are touched.
        if (!fragment.isAdded()) {
            return;
        }

        // Any other what value is ignored.
        switch (msg.what) {
            case 116:
                fragment.showActivationCode(msg.getData().getString("bindCode"));
                break;

            // arg1 holds the server error code, as for VipBindHandler.
            case 117:
                fragment.hintText.setText(VipBindHandler.bindError(msg.arg1));
                break;

            case 118:
                fragment.hintText.setText("获取激活码失败，请检查网络设置后重试");
                break;
        }
    }
}
