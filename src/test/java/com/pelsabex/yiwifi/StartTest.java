/*
 * Robolectric tests of the first-run path and of the guide. On the first run the app goes from the
 * splash through the four-page guide to the main screen, and later runs go straight to the main
 * screen. The guide's dot indicator must follow swipes and taps. The helpers drive the main
 * looper's clock: next polls for a started activity, swipe sends a synthetic drag, and shownButton
 * finds the visible start button.
 */
package com.pelsabex.yiwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelsabex.yiwifi.activity.ConnectActivity;
import com.pelsabex.yiwifi.activity.GuideActivity;
import com.pelsabex.yiwifi.activity.SplashActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void startTheProcess() throws Exception {
		AppProcess.start();
	}

	@Test
	public void firstRunGoesThroughTheGuideAndLaterRunsStraightToTheMainScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The fourth dot jumps to the last page, where the start button is shown.
		dots(guide).getChildAt(3).performClick();
		idle();
		shownButton(guide.findViewById(R.id.pager)).performClick();
		assertEquals(ConnectActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// The second splash run must skip the guide and open the main screen.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(ConnectActivity.class.getName(), next(splash));
	}

	@Test
	public void theGuideHasFourPagesAndItsDotsFollowSwipesAndTaps() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		idle();
		assertEquals(4, pager.getAdapter().getCount());
		assertSelected(guide, 0);

		// A leftward drag from 90% to 10% of the width moves one page on; the rightward drag below
		// moves one page back.
		swipe(pager, 0.9f, 0.1f);
		assertEquals(1, pager.getCurrentItem());
		assertSelected(guide, 1);

		dots(guide).getChildAt(3).performClick();
		idle();
		assertEquals(3, pager.getCurrentItem());
		assertSelected(guide, 3);

		swipe(pager, 0.1f, 0.9f);
		assertEquals(2, pager.getCurrentItem());
		assertSelected(guide, 2);
	}

	/** Waits (bounded) for the activity to start the next one; the splash waits out the failed registration and 1 s. */
	private static String next(Activity activity) throws InterruptedException {
		// Polls up to 200 times. Each round advances the main looper by 100 ms of clock and sleeps
		// 20 ms of real time for other threads, so after 20 s of looper time it gives null.
		Intent started = null;
		for (int i = 0; i < 200 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			started = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(20);
		}
		return started == null ? null : started.getComponent().getClassName();
	}

	private static ViewGroup dots(Activity guide) {
		return (ViewGroup) guide.findViewById(R.id.ll_circle_indicator);
	}

	/** The selected page's dot is the one disabled. */
	private static void assertSelected(Activity guide, int page) {
		// For page 2, dots 0, 1 and 3 must be enabled and dot 2 disabled.
		for (int i = 0; i < 4; i++) {
			assertEquals("dot " + i, i != page, dots(guide).getChildAt(i).isEnabled());
		}
	}

	private static View shownButton(View view) {
		// isShown also requires every ancestor to be visible. The first match found depth-first is
		// returned, or null if none.
		if (view.getId() == R.id.guide_experience_button && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shownButton(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger drag across the pager, from and to a share of its width. */
	private static void swipe(View pager, float from, float to) {
		// Sends DOWN at the start, ten MOVEs 20 ms apart along the line and UP at 220 ms; for 0.9
		// to 0.1, the fifth MOVE lands at half the width.
		long down = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from * pager.getWidth(), y, 0));
		for (int i = 1; i <= 10; i++) {
			float x = (from + (to - from) * i / 10f) * pager.getWidth();
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, to * pager.getWidth(), y, 0));
		// Lets the pager settle on its new page before the caller reads it.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
