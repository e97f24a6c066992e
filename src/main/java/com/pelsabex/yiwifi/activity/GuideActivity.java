/*
 * Shows a four-page intro in a ViewPager with a row of dot indicators and keeps pager and dots in
 * step both ways: tapping a dot moves the pager, and swiping updates the dots. The dot for the
 * current page is the one that is disabled. When a guide page reports its action through
 * OnGuideActionListener, a preference flag is stored and the activity hands over to
 * ConnectActivity.
 */
package com.pelsabex.yiwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.fragment.GuideFragment;
import com.pelsabex.yiwifi.fragment.OnGuideActionListener;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity 
							implements ViewPager.OnPageChangeListener, View.OnClickListener, OnGuideActionListener {
	/**
	 * Must match both the number of guide pages and the number of dot views under
	 * ll_circle_indicator, since initDots reads that many children.
	 */
	private static final int NUM_PAGES = 4;
	
	/**
	 * Index of the page whose dot is currently disabled.
	 */
	private int currentPage;
	private ImageView dots[];
	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private PreferenceStore prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_main);

		prefs = new PreferenceStore(this);
		initViewPager();

		initDots();
	}

	private void initViewPager() {
		List<Fragment> fragments = createFragments();
		pagerAdapter = new GuidePagerAdapter(this, getSupportFragmentManager(), fragments);
		viewPager = (ViewPager)findViewById(R.id.pager);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	private List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();

		for (int i = 0; i < NUM_PAGES; i++) {
			Fragment fragment = GuideFragment.newInstance(i);
			fragments.add(fragment);
		}

		return fragments;
	}

	private void initDots() {
		LinearLayout llDot = (LinearLayout)findViewById(R.id.ll_circle_indicator);
		dots = new ImageView[NUM_PAGES];
		
		for (int i = 0; i < NUM_PAGES; i++) {
			// The dots are the indicator layout's first NUM_PAGES children, taken in order, so
			// child i stands for page i.
			dots[i] = (ImageView)llDot.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			// The page index stored here is read back by onClick.
			dots[i].setTag(i);
		}
		
		currentPage = 0;
		// A disabled dot marks the current page; all the others start enabled.
		dots[currentPage].setEnabled(false);
	}
	
	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		
		switchPage(position);
		// setCurrentItem also fires onPageSelected with the same position. Whichever
		// setSelectedDot call runs second finds currentPage already equal and does nothing.
		setSelectedDot(position);
	}

	private void switchPage(int position) {
		if (position >= 0 && position < NUM_PAGES) {
			viewPager.setCurrentItem(position);
		}
	}
	
	private void setSelectedDot(int position) {
		// Example: moving from page 0 to 2 disables dots[2], re-enables dots[0] and stores 2.
		// Out-of-range or unchanged positions leave the dots alone.
		if (position >= 0 && position <= NUM_PAGES - 1 && currentPage != position) {
			dots[position].setEnabled(false);
			dots[currentPage].setEnabled(true);
			currentPage = position;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setSelectedDot(position);
	}

	@Override
	public void onAction() {
		prefs.putBoolean("pref_start_experience", true);
		
		Intent intent = new Intent(this, ConnectActivity.class);
		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back from ConnectActivity does not
		// return to it.
		finish();
	}
}
