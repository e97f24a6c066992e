/*
 * Starts login with the WeChat friends platform name through the login fragment, then shows the
 * fragment's progress indicator while the login runs.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;

import cn.sharesdk.wechat.friends.Wechat;

class WechatLoginClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    WechatLoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.loginPlatform(Wechat.NAME);
        fragment.setProgressVisible(true);
    }
}
