/*
 * Watches the coupon field and sets the fragment's submit button after every edit.
 */
package com.pelsabex.yiwifi.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the coupon submit button while a code has been entered.
 */
class CouponTextWatcher implements TextWatcher {

    final CouponFragment fragment;

    CouponTextWatcher(CouponFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the length is checked, so a single space counts as a code, and clearing the field
        // disables the button again.
        fragment.submitButton.setEnabled(s.length() > 0);
    }
}
