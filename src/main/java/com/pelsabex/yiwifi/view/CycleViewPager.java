package com.pelsabex.yiwifi.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.entity.ActivityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner fragment: a ViewPager of the given image views with a row of dots, one per item; the
 * disabled dot marks the current item. With looping on, the first and last views are wrap-around
 * copies of the last and first items, and the pager jumps over them to the real item. Auto-play
 * advances one page every play interval. Use: setData, the setters, then show().
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageView[] indicators;

	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ActivityEntity> infos = new ArrayList<ActivityEntity>();
	private OnCycleItemClickListener listener;

	private boolean loopEnabled = false;
	private boolean autoPlayEnabled = false;
	/**
	 * In milliseconds, passed to sendEmptyMessageDelayed; 5000 moves one page every five seconds.
	 */
	private int playInterval = 5000;
	private int currentPosition = 0;
	private boolean dragging = false;

	final Handler playHandler = new CyclePlayHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		viewPager.setOnPageChangeListener(this);
		return view;
	}

	public void setLoopEnabled(boolean loopEnabled) {
		this.loopEnabled = loopEnabled;
	}

	/**
	 * The loop flag: only with looping on are the views' positions 1-based against the items.
	 */
	public boolean isLoopEnabled() {
		return loopEnabled;
	}

	/**
	 * The lists are kept as given; with looping on, views must already include the two wrap-around
	 * copies.
	 */
	public void setData(List<ImageView> views, List<ActivityEntity> infos, OnCycleItemClickListener listener) {
		this.views = views;
		this.infos = infos;
		this.listener = listener;
	}

	public void setAutoPlayEnabled(boolean autoPlayEnabled) {
		this.autoPlayEnabled = autoPlayEnabled;
	}

	public void setPlayInterval(int playInterval) {
		this.playInterval = playInterval;
	}

	/**
	 * Builds the dots, hands the views to the pager, moves to the first real item and starts
	 * auto-play.
	 */
	public void show() {
		indicatorLayout.removeAllViews();
		// There is one dot per item, not per view: with looping on there are two more views than
		// dots.
		indicators = new ImageView[infos.size()];
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < indicators.length; i++) {
			View dot = inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
			indicators[i] = (ImageView) dot.findViewById(R.id.image_indicator);
			indicatorLayout.addView(dot);
		}

		for (ImageView view : views) {
			view.setOnClickListener(this);
		}
		viewPager.setAdapter(new CycleViewAdapter(views));

		// With looping on, view 0 is the copy of the last item, so the first real item is view 1.
		currentPosition = loopEnabled ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(currentPosition);

		// Clears any pending step, so calling show() twice does not start two play chains.
		playHandler.removeMessages(CyclePlayHandler.WHAT_PLAY);
		// A single page has nothing to advance to.
		if (autoPlayEnabled && views.size() > 1) {
			playHandler.sendEmptyMessageDelayed(CyclePlayHandler.WHAT_PLAY, playInterval);
		}
	}

	/** One auto-play step: the next page, unless the user is dragging. Schedules the next step. */
	final void playNext() {
		if (!dragging && views.size() > 1) {
			// Jumps off a wrap-around copy before stepping, so the step starts from a real item.
			leaveCopy();
			int next = currentPosition + 1;
			// Stepping past the last view wraps to view 0.
			if (next >= views.size()) {
				next = 0;
			}
			viewPager.setCurrentItem(next, true);
		}
		if (autoPlayEnabled) {
			playHandler.sendEmptyMessageDelayed(CyclePlayHandler.WHAT_PLAY, playInterval);
		}
	}

	/** With looping on, the wrap-around copies stand for the last and the first item. */
	private int realPosition(int position) {
		// Needs more than two views because two are the copies, e.g. with 5 views, 0 maps to 3 and
		// 4 maps to 1.
		if (loopEnabled && views.size() > 2) {
			if (position == 0) {
				return views.size() - 2;
			} else if (position == views.size() - 1) {
				return 1;
			}
		}
		return position;
	}

	/** Moves from a wrap-around copy to its real item without scrolling. */
	private void leaveCopy() {
		int position = realPosition(currentPosition);
		if (position != currentPosition) {
			viewPager.setCurrentItem(position, false);
		}
	}

	private int toItemIndex(int position) {
		// With looping on, view 1 is item 0, so a copy left unmapped gives -1.
		return loopEnabled ? position - 1 : position;
	}

	private void setIndicator(int position) {
		int index = toItemIndex(position);
		for (int i = 0; i < indicators.length; i++) {
			// An index with no dot, such as -1, leaves every dot enabled.
			indicators[i].setEnabled(i != index);
		}
	}

	@Override
	public void onClick(View v) {
		int position = realPosition(currentPosition);
		int index = toItemIndex(position);
		// The range check covers -1 and an infos list shorter than the views.
		if (listener != null && index >= 0 && index < infos.size()) {
			// The listener receives the view position, not the item index.
			listener.onItemClick(infos.get(index), position, v);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// A wrap-around copy shows its real item's dot; the jump is made once scrolling stops.
		setIndicator(realPosition(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// While this is true, auto-play skips its step but keeps rescheduling.
		dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Jumping only when idle keeps a scroll in progress from being cut short.
			leaveCopy();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onDestroy() {
		// Drops the pending step so the play chain ends with the fragment.
		playHandler.removeMessages(CyclePlayHandler.WHAT_PLAY);
		super.onDestroy();
	}
}
