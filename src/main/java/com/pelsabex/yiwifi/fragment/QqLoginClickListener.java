/*
 * Starts login with the QQ platform name through the login fragment, then shows the fragment's
 * progress indicator while the login runs.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;

import cn.sharesdk.tencent.qq.QQ;

class QqLoginClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    QqLoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.loginPlatform(QQ.NAME);
        fragment.setProgressVisible(true);
    }
}
