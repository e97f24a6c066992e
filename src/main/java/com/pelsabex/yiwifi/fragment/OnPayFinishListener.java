/*
 * Single-method callback signalling that payment finished, with no arguments or result.
 */
package com.pelsabex.yiwifi.fragment;

public interface OnPayFinishListener {

    void onFinish();
}
