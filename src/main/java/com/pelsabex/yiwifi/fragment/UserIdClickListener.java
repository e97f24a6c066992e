/*
 * On click it replaces the nickname text with a user ID label followed by the user's short id.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;

class UserIdClickListener implements View.OnClickListener {

    final UserFragment fragment;

    UserIdClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.nicknameView.setText("用户ID：" + fragment.userService.getShortId());
    }
}
