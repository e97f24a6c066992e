/*
 * Inflates the splash layout without attaching it to the container; the fragment has no state or
 * logic of its own.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsabex.yiwifi.R;

/**
 * The splash screen's view; SplashActivity does the work.
 */
public class SplashFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splash, container, false);
	}
}
