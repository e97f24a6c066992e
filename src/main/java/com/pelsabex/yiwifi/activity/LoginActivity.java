/*
 * Hosts LoginFragment in a SingleFragmentActivity with a coloured action bar and an up arrow.
 * ShareSDK runs from onCreate to onDestroy, and the activity closes when the fragment reports
 * through OnLoginFinishListener that login is finished.
 */
package com.pelsabex.yiwifi.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import cn.sharesdk.framework.ShareSDK;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.fragment.LoginFragment;
import com.pelsabex.yiwifi.fragment.OnLoginFinishListener;

public class LoginActivity extends SingleFragmentActivity implements OnLoginFinishListener  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.action_bar_color))));
		bar.setDisplayHomeAsUpEnabled(true);
		
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
	}

	@Override
	protected Fragment createFragment() {
		return new LoginFragment();
	}

	@Override
	public void onFinish() {
		// Closes the screen without setting a result, returning to whichever screen opened it.
		finish();
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		
		super.onDestroy();
	}
}
