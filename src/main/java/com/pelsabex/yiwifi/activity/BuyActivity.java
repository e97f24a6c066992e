/*
 * Hosts BuyFragment in a SingleFragmentActivity with a coloured action bar and an up arrow. It
 * also acts as the fragment's OnPayFinishListener: when payment finishes, it reports RESULT_OK to
 * its caller and closes.
 */
package com.pelsabex.yiwifi.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.fragment.BuyFragment;
import com.pelsabex.yiwifi.fragment.OnPayFinishListener;

public class BuyActivity extends SingleFragmentActivity implements OnPayFinishListener {
	@Override
	protected Fragment createFragment() {
		return new BuyFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.action_bar_color))));
		bar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onFinish() {
		// The result is set before finish, so an activity that started this one for a result
		// receives RESULT_OK when the screen closes.
		setResult(Activity.RESULT_OK);
		finish();
	}
}
