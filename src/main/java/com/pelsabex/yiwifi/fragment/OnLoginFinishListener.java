/*
 * Single-method callback signalling that login finished, with no arguments or result.
 */
package com.pelsabex.yiwifi.fragment;

public interface OnLoginFinishListener {

    void onFinish();
}
