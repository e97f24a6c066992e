/*
 * Hosts one fragment in the activity's content view. The fragment's class name comes from the
 * tag_fragment_name extra, and a copy of the tag_data bundle becomes its arguments. onCreate gets
 * the ResIdLoader before super.onCreate, then loads the fragment if shouldLoadFragment allows it.
 * Back presses go first to the hosted fragment.
 */
package cn.udesk.saas.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import cn.udesk.saas.sdk.ResIdLoader;

@SuppressLint("NewApi")
public class UdeskBaseActivity extends Activity {
	protected ResIdLoader resIdLoader;


	protected void onCreate(Bundle savedInstanceState) {
		resIdLoader = ResIdLoader.getResIdLoaderInstance(this);

		super.onCreate(savedInstanceState);

		if (shouldLoadFragment())
			loadFragment(savedInstanceState);
	}
	/**
	 * Subclasses can return false to skip adding the fragment.
	 */
	protected boolean shouldLoadFragment() {
		return true;
	}

	protected void loadFragment(Bundle savedInstanceState) {
		String fragmentName = getIntent().getStringExtra("tag_fragment_name");
		// The fragment is added only on first creation; after a restore the FragmentManager
		// recreates it, so adding it again would stack a second copy.
		if ((savedInstanceState == null) && (!TextUtils.isEmpty(fragmentName))) {
			Bundle args = null;
			if (getIntent() != null) {
				Bundle data = getIntent().getBundleExtra("tag_data");
				if (data != null) {
				
					args = new Bundle(data);
				}
			}

			Fragment fragment = Fragment.instantiate(this, fragmentName, args);
			// onBackPressed casts the content fragment to this type, so other fragment types are
			// rejected here.
			if (!(fragment instanceof UdeskBaseFragment))
				throw new RuntimeException(" your Fragment must be a subclass of " + UdeskBaseFragment.class.getName());

			// commitAllowingStateLoss does not throw if the activity's state has already been
			// saved.
			getFragmentManager().beginTransaction()
			.add(android.R.id.content, fragment)
			.commitAllowingStateLoss();
		}
	}

	public void onBackPressed()
	{
		Fragment baseFragment = getFragmentManager().findFragmentById(android.R.id.content);
		// If the fragment returns true it has handled the press and the activity stays; if there
		// is no fragment, or it returns false, the default back action runs.
		if ((baseFragment == null) || (!((UdeskBaseFragment)baseFragment).onBackPressed()))
			super.onBackPressed();
	}
}
