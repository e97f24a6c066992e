package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the exchange call when it receives message 1.
 */
class BuyOrderHandler extends Handler {

    private final BuyFragment fragment;

    BuyOrderHandler(BuyFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        // Ignores the message once the fragment is detached.
        if (!fragment.isAdded()) {
            return;
        }
        switch (msg.what) {
            case 1:
                // Uses the current selectedProduct, not the one from when the message was posted.
                fragment.client.createCreditOrder(fragment.selectedProduct._id, fragment.buyHandler);
                break;
            default:
                break;
        }
    }
}
