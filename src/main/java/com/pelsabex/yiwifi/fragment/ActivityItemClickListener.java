/*
 * Listens for taps on the activity carousel and turns the tapped page into a WebViewActivity
 * launch.
 */
package com.pelsabex.yiwifi.fragment;

import android.content.Intent;
import android.view.View;

import com.pelsabex.yiwifi.activity.WebViewActivity;
import com.pelsabex.yiwifi.entity.ActivityEntity;
import com.pelsabex.yiwifi.view.OnCycleItemClickListener;

/**
 * Opens the tapped carousel item in WebViewActivity, but only while the pager loops.
 */
class ActivityItemClickListener implements OnCycleItemClickListener {

    final WifiEnabledFragment fragment;

    ActivityItemClickListener(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(ActivityEntity entity, int pagePosition, View view) {
        if (fragment.cycleViewPager.isLoopEnabled()) {
            // The looping pager's page position is one ahead of the activities list, so page 1
            // reads activities.get(0) and page 3 reads activities.get(2).
            int position = pagePosition - 1;
            Intent intent = new Intent(fragment.context, WebViewActivity.class);
            intent.putExtra("com.pelsabex.yiwifi.extra_activity_title", fragment.activities.get(position).title);
            intent.putExtra("com.pelsabex.yiwifi.extra_activity_url", fragment.activities.get(position).pageUrl);
            fragment.startActivity(intent);
        }
    }
}
