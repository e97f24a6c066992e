/*
 * Base class for the hosted fragments. It caches the ResIdLoader on attach and offers a back-press
 * hook that by default declines the press.
 */
package cn.udesk.saas.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import cn.udesk.saas.sdk.ResIdLoader;

@SuppressLint("NewApi")
public class UdeskBaseFragment extends Fragment {
	protected ResIdLoader mResIDLoader;

	@Override
	public void onAttach(Activity activity) {
		mResIDLoader = ResIdLoader.getResIdLoaderInstance(activity);
		super.onAttach(activity);
	}
	/**
	 * Override and return true to consume the back press and keep the activity open.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
