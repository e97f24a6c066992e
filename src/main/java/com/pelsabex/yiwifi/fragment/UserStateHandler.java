/*
 * Routes the results of user, bind and connect requests to the WifiEnabledFragment by message
 * code, and drops them once the fragment is detached. Most codes first close the progress
 * indicator. They then continue the flow through tryConnectOrWarn, requestBind or
 * handleUserStatus, show the connect error, or toast a reason. Code 111 carries bind parameters in
 * its Bundle, while 112 and 131 carry a value in arg1.
 */
package com.pelsabex.yiwifi.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.activity.UserActivity;
import com.pelsabex.yiwifi.entity.CurrentUser;

class UserStateHandler extends Handler {

    final WifiEnabledFragment fragment;

    UserStateHandler(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }

        switch (msg.what) {
            case 1:
                Intent intent = new Intent(fragment.context, UserActivity.class);
                fragment.startActivity(intent);
                break;

            // The prerequisite step succeeded, so the fragment now either connects or warns.
            case 2:
                fragment.dismissProgress();
                fragment.tryConnectOrWarn();
                break;

            case 4:
                fragment.showConnectError();
                break;

            case 111:
                fragment.dismissProgress();

                // Six Bundle values are passed unchanged, with the fragment itself as the last
                // argument. A missing key yields null from getString and 0 from getInt.
                fragment.requestBind(
                        msg.getData().getString("serviceId"),
                        msg.getData().getString("ssid"),
                        msg.getData().getInt("accountType"),
                        msg.getData().getString("wlanUsername"),
                        msg.getData().getString("wlanPassword"),
                        msg.getData().getString("notifyUrl"),
                        fragment);
                break;

            case 112:
                fragment.dismissProgress();
                // arg1 carries the server error code for handleConnectError.
                fragment.handleConnectError(msg.arg1);
                break;

            // Codes 4, 113, 133, 500 and 501 all end in showConnectError and, unlike 112 and 502
            // to 507, call no dismissProgress here.
            case 113:
                fragment.showConnectError();
                break;

            // Code 121 only shows the activities.
            case 121:
                fragment.showActivities();
                break;

            // arg1 carries the user status for handleUserStatus.
            case 131:
                fragment.handleUserStatus(msg.arg1);
                break;

            case 133:
                fragment.showConnectError();
                break;

            case 500:
                fragment.showConnectError();
                break;

            case 501:
                fragment.showConnectError();
                break;

            case 502:
                fragment.dismissProgress();
                Toast.makeText(fragment.context, "request exception!", Toast.LENGTH_SHORT).show();
                break;

            case 504:
                fragment.dismissProgress();
                Toast.makeText(fragment.context, "客户端不合法!", Toast.LENGTH_SHORT).show();
                break;

            case 505:
                fragment.dismissProgress();
                Toast.makeText(fragment.context, "用户不合法!", Toast.LENGTH_SHORT).show();
                break;

            case 506:
                fragment.dismissProgress();
                // Clears the stored current user before the toast, so the next request starts
                // without a logged-in user.
                CurrentUser.getCurrentUser(fragment.context).removeUser();
                Toast.makeText(fragment.context, "用户登录已超时，请重新登录", Toast.LENGTH_SHORT).show();
                break;

            case 507:
                fragment.dismissProgress();
                Toast.makeText(fragment.context, fragment.getString(R.string.toast_registered_info), Toast.LENGTH_LONG)
                        .show();
                break;
        }
    }
}
