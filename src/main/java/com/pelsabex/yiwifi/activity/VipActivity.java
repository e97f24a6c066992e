/*
 * Hosts VipFragment, colouring the action bar from the title_bg_color string resource and enabling
 * the Up button.
 */
package com.pelsabex.yiwifi.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.fragment.VipFragment;

public class VipActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new VipFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getSupportActionBar();
        // background color
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.title_bg_color))));
        // show back button
        actionBar.setDisplayHomeAsUpEnabled(true);

	}

}
