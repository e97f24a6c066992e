/*
 * Enables the status notification with the s_notice icon when isNotifyWlanConnected from BaseApi
 * is true and disables it otherwise, reading the setting afresh on each call.
 */
package com.pelsabex.yiwifi.api;

import android.content.Context;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.yiwifi.R;

public class NotificationToggle extends BaseApi {
    public NotificationToggle(Context context) {
        super(context);
    }

    public void updateNotification() {
        if (isNotifyWlanConnected()) {
            PelsaBex.enableNotification(R.drawable.s_notice);
        } else {
            PelsaBex.disableNotification();
        }
    }
}
