/*
 * Sends the typed coupon code to the fragment's client for redemption, with replies going to the
 * fragment's handler.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;

class CouponSubmitClickListener implements View.OnClickListener {

    private final CouponFragment fragment;

    CouponSubmitClickListener(CouponFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        // Blocks repeat taps until a reply re-enables the button.
        fragment.submitButton.setEnabled(false);
        fragment.setLoading(true);
        fragment.client.redeemCoupon(fragment.codeInput.getText().toString(), fragment.handler);
    }
}
