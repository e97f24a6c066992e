package com.pelsabex.yiwifi.view;

import android.os.Handler;
import android.os.Message;

/**
 * Auto-play clock of a CycleViewPager: each WHAT_PLAY message moves it one page on.
 */
class CyclePlayHandler extends Handler {
	static final int WHAT_PLAY = 1;

	final CycleViewPager pager;

	CyclePlayHandler(CycleViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void handleMessage(Message msg) {
		// A message left after the fragment detaches is dropped and not rescheduled, which ends
		// the play chain.
		if (msg.what == WHAT_PLAY && pager.isAdded()) {
			pager.playNext();
		}
	}
}
