/*
 * Passes each click to the invite fragment's shareInvite, with no state or checks of its own here.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;

class InviteClickListener implements View.OnClickListener {

    private final InviteFragment fragment;

    InviteClickListener(InviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.shareInvite();
    }
}
