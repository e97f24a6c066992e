/*
 * Serves each page from the given list of image views and uses the view itself as the page key.
 */
package com.pelsabex.yiwifi.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of a CycleViewPager: one given image view per page.
 */
class CycleViewAdapter extends PagerAdapter {

	private final List<ImageView> views;

	CycleViewAdapter(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the very view it adds.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The same view is removed here, so it can be added again when its page comes back.
		container.removeView((View) object);
	}
}
