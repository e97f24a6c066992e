/*
 * Screen that hosts a PcSurfFragment inside SingleFragmentActivity and styles its action bar.
 * createFragment supplies the fragment, while onCreate lets the superclass build the screen first
 * and then flattens the bar, sets its background colour and shows the up arrow.
 */
package com.pelsabex.yiwifi.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.fragment.PcSurfFragment;

public class PcSurfActivity extends SingleFragmentActivity {
		
	/**
	 * Supplies a fresh PcSurfFragment each time the superclass asks for the hosted fragment.
	 */
	@Override
	protected Fragment createFragment(){
		return new PcSurfFragment();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar action = getSupportActionBar();
		// Zero elevation removes the action bar's shadow.
		action.setElevation(0.0F);
		// The colour resource is read as its text value and parsed, so it must be in a form
		// Color.parseColor accepts, such as #RRGGBB.
		action.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.bg_blue_normal))));
		// The resulting home item is handled in PcSurfFragment's onOptionsItemSelected.
		action.setDisplayHomeAsUpEnabled(true);
	}

}
