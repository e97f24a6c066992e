/*
 * Inflates the FAQ layout with its WebView and registers for options-menu callbacks, so the action
 * bar's home item reaches onOptionsItemSelected.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelsabex.yiwifi.R;

/**
 * Shows the FAQ page, whose address is the string resource faq_url.
 */
public class FaqFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the fragment's onOptionsItemSelected is never invoked.
		setHasOptionsMenu(true); // 显示菜单
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_faq, container,
				false);

		WebView webView = (WebView) rootView.findViewById(R.id.webview_faq);
		webView.loadUrl(getString(R.string.faq_url));
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // actionbar icon
			// Navigates up only when the manifest names a parent activity; either way, returning
			// true consumes the home press.
			if (NavUtils.getParentActivityName(getActivity()) != null) {
				NavUtils.navigateUpFromSameTask(getActivity());
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
