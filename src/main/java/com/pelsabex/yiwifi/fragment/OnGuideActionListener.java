/*
 * Single-method callback for a guide action, taking no arguments and returning nothing.
 */
package com.pelsabex.yiwifi.fragment;

public interface OnGuideActionListener {

    void onAction();
}
