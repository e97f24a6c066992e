/*
 * Forwards each click to the buy fragment's confirmExchange, adding no checks or state of its own.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;

class BuySubmitClickListener implements View.OnClickListener {

    private final BuyFragment fragment;

    BuySubmitClickListener(BuyFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.confirmExchange();
    }
}
