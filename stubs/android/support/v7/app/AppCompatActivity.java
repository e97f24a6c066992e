// Stand-in for the appcompat-v7 AppCompatActivity: a support-v4 FragmentActivity whose action bar is the platform's.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

	/** Null when the theme has no action bar, as getActionBar() is. */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		// A new wrapper on every call, unlike appcompat, which returns the same bar.
		return bar == null ? null : new ActionBar(bar);
	}
}
