package com.pelsabex.yiwifi.view;

import android.view.View;

import com.pelsabex.yiwifi.entity.ActivityEntity;

/**
 * Called when an item of a CycleViewPager is tapped. With looping on, position is 1-based, because
 * page 0 is the wrap-around copy of the last item.
 */
public interface OnCycleItemClickListener {

	/**
	 * The entity is the tapped page's item; the position follows the rule above.
	 */
	void onItemClick(ActivityEntity entity, int position, View view);
}
