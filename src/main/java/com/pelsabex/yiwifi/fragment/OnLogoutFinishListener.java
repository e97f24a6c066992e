package com.pelsabex.yiwifi.fragment;

/**
 * Called once the user has logged out.
 */
public interface OnLogoutFinishListener {

    /**
     * Takes no arguments and signals only that logout finished.
     */
    void onFinish();
}
