/*
 * Drives the app from its launcher activity to the main screen in one Robolectric test, with the
 * Standins services started before and stopped after. Each loop pass prints and saves the current
 * activity and clicks through the guide when it appears. It then pumps the host and the main
 * looper until that activity starts another, and builds the next activity from the started intent.
 * The screens counter numbers the output, so the PNGs sort in the order the screens appeared. The
 * loop ends only at ConnectActivity, once a banner image is drawn or its wait runs out.
 */
package com.pelsabex.yiwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsabex.android.sdk.SdkHost;
import com.pelsabex.yiwifi.activity.ConnectActivity;
import com.pelsabex.yiwifi.activity.GuideActivity;
import com.pelsabex.yiwifi.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Standins;

/**
 * The start: runs the launcher under Robolectric with the stand-ins up and the host's part done,
 * follows each activity it starts up to the main screen, prints what each screen shows and writes
 * its PNG to target/screens/. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Started before the host exists and stopped in the finally block, so the services end
		// even when run throws.
		Standins net = Standins.start();
		try {
			run(new SdkHost());
		} finally {
			net.stop();
		}
	}

	private void run(SdkHost host) throws Exception {
		// The system's sticky Wi-Fi state, which a receiver for it gets on registering.
		host.app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// setup() runs create, start, post-create, resume and visible, so the splash's first frame
		// and the work it schedules exist before the loop looks at it.
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (true) {
			if (activity instanceof ConnectActivity) {
				// The screen settles as the backend's answers come in, the banner's images last.
				for (int i = 0; i < 100 && !bannerShown(activity); i++) {
					// Order per pass: the host's work, then the main looper's clock, then a real
					// sleep that gives other threads time to deliver their results.
					host.idle();
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(20);
				}
				show(activity);
				return;
			}
			// Every screen other than the main one is printed and saved as it first appears,
			// before any tap.
			show(activity);
			if (activity instanceof GuideActivity) {
				// A person taps the last dot, then the button on that page.
				ViewGroup dots = (ViewGroup) activity.findViewById(R.id.ll_circle_indicator);
				// The click goes to the dot at the highest index. The one-second idle lets the
				// change settle before the screen is captured again.
				dots.getChildAt(dots.getChildCount() - 1).performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				show(activity);
				// findViewById would return the first view with this id even if hidden. shown()
				// returns only one that is on screen, and a null here throws NullPointerException.
				shown(activity.getWindow().getDecorView(), R.id.guide_experience_button).performClick();
			}
			Intent next = null;
			// Same pumping as above, up to 100 passes. getNextStartedActivity consumes the intent,
			// so each start is taken once.
			for (int i = 0; i < 100 && next == null; i++) {
				host.idle();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(activity).getNextStartedActivity();
				Thread.sleep(20);
			}
			// Fails the run with the activity's class name instead of looping forever.
			if (next == null) {
				throw new IllegalStateException(activity.getClass().getSimpleName() + " started nothing");
			}
			// The next activity is built from the intent's component class and given the intent
			// itself, so its extras reach it. An intent with no explicit component throws
			// NullPointerException here.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	/**
	 * True once any pager child holds a drawable more than twice as wide as high: a 640x200 image
	 * counts (640 > 400), but a 200x200 one does not. Every child is cast to ImageView, so any
	 * other child type throws ClassCastException.
	 */
	private static boolean bannerShown(Activity main) {
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.viewPager);
		for (int i = 0; i < pages.getChildCount(); i++) {
			Drawable image = ((ImageView) pages.getChildAt(i)).getDrawable();
			if (image != null && image.getIntrinsicWidth() > 2 * image.getIntrinsicHeight()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first and pre-order: the view itself, then its children in index order. Returns the
	 * first match or null. isShown also requires every ancestor to be visible.
	 */
	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Per test instance and starting at 0, so the first screen saved is number 1.
	 */
	private int screens;

	private void show(Activity activity) throws Exception {
		int n = ++screens;
		String name = activity.getClass().getSimpleName();
		View decor = activity.getWindow().getDecorView();
		// A fixed 480x800 measure and layout gives every PNG the same size, whatever the
		// activity's own window size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// A missing or hidden action bar adds nothing to the header. A shown one adds its title in
		// brackets, e.g. "== 2 GuideActivity [title]".
		boolean bar = activity.getActionBar() != null && activity.getActionBar().isShowing();
		System.out.println("== " + n + " " + name + (bar ? " [" + activity.getActionBar().getTitle() + "]" : ""));
		texts(decor, "   ");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Under the class's NATIVE graphics mode, drawing fills the bitmap with real pixels.
		decor.draw(new Canvas(bitmap));
		// Named by order and class, e.g. 3-ConnectActivity.png. mkdirs creates target/screens on
		// first use.
		File file = new File("target/screens", n + "-" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   -> " + file);
	}

	/**
	 * Prints the non-empty text of each shown view in tree order, all at the same indent. A hidden
	 * view's whole subtree is skipped, since isShown fails for its children too.
	 */
	private static void texts(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
