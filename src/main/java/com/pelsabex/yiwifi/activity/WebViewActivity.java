/*
 * Hosts ActivityFragment with a coloured action bar and an Up button, initialising ShareSDK on
 * create and stopping it on destroy, as UserActivity does.
 */
package com.pelsabex.yiwifi.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import cn.sharesdk.framework.ShareSDK;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.fragment.ActivityFragment;

public class WebViewActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getSupportActionBar();
        // background color
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.title_bg_color))));
        // show back button
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // set sharing SDK context
        ShareSDK.initSDK(this);
    }

    @Override
    protected Fragment createFragment() {
        return new ActivityFragment();
    }
    
    @Override
    protected void onDestroy() {
        // Stopping before super.onDestroy keeps the stop paired with the init done in onCreate.
        ShareSDK.stopSDK(this);
        
        super.onDestroy();
    }

}
