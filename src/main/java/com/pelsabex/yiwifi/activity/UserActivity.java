/*
 * Hosts UserFragment under an action bar with a custom background and an Up button. Its lifetime
 * is bracketed by ShareSDK.initSDK in onCreate and stopSDK in onDestroy, and the fragment's
 * logout-finished callback closes the activity.
 */
package com.pelsabex.yiwifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import cn.sharesdk.framework.ShareSDK;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.fragment.UserFragment;
import com.pelsabex.yiwifi.fragment.OnLogoutFinishListener;

public class UserActivity extends SingleFragmentActivity implements OnLogoutFinishListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.event_custom_bg));
        // show back button
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // set sharing SDK context
        ShareSDK.initSDK(this);

	}

	@Override
	protected Fragment createFragment() {
		return new UserFragment();
	}

	@Override
	public void onFinish() {
		// Called through OnLogoutFinishListener once logout completes.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Stopped before super.onDestroy, pairing the init done in onCreate.
		ShareSDK.stopSDK(this);

		super.onDestroy();
	}
	
}
