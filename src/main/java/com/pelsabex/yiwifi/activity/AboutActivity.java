/*
 * Hosts AboutFragment as the single fragment of a SingleFragmentActivity, and gives the action bar
 * the configured colour and an up arrow.
 */
package com.pelsabex.yiwifi.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.fragment.AboutFragment;

public class AboutActivity extends SingleFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getSupportActionBar();
		// Color.parseColor throws IllegalArgumentException if the action_bar_color string is not a
		// colour format it understands.
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.action_bar_color))));
		bar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected Fragment createFragment() {
		return new AboutFragment();
	}
}
