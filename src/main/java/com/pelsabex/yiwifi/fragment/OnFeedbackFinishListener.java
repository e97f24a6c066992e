/*
 * Single-method callback signalling that feedback finished, with no arguments or result.
 */
package com.pelsabex.yiwifi.fragment;

public interface OnFeedbackFinishListener {

    void onFinish();
}
