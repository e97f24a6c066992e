/*
 * Passes each click straight to the guide fragment's listener as an action, with no state or
 * checks here.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;

class GuideClickListener implements View.OnClickListener {

    private final GuideFragment fragment;

    GuideClickListener(GuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.onAction();
    }
}
