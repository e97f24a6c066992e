/*
 * Holds a coupon code form. The submit button starts disabled, and a CouponTextWatcher and a
 * CouponSubmitClickListener are attached, each built with a reference to this fragment. setLoading
 * swaps a progress action view into a menu item while a request is pending. The exchanged flag
 * decides in onDestroy whether the host activity gets RESULT_OK.
 */
package com.pelsabex.yiwifi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.api.ApiClient;

public class CouponFragment extends Fragment {
	private Context context;

	EditText codeInput;
	Button submitButton;
	ApiClient client;
	TextView hintView;

	/**
	 * Starts false; unless it is set, onDestroy leaves the host activity's result untouched.
	 */
	public boolean exchanged = false;
	private MenuItem actionItem;

	Handler handler = new CouponHandler(this);

	/*
	 * 显示菜单
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.coupon, menu);
		// Stays null until the menu is created, and setLoading does nothing while it is null.
		actionItem = menu.findItem(R.id.menu_coupon_loading);
	}

	/*
	 * 当菜单选项被选择
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home: // actionbar icon
			if (NavUtils.getParentActivityName(getActivity()) != null) {
				NavUtils.navigateUpFromSameTask(getActivity());
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_coupon, container,
				false);

		codeInput = (EditText) rootView.findViewById(R.id.coupon_input);
		hintView = (TextView) rootView.findViewById(R.id.coupon_hint);
		submitButton = (Button) rootView.findViewById(R.id.coupon_submit);

		// The button is disabled before any text has been typed into the empty field.
		submitButton.setEnabled(false);
		codeInput.addTextChangedListener(new CouponTextWatcher(this));

		submitButton.setOnClickListener(new CouponSubmitClickListener(this));
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); // 显示菜单
		context = getActivity();
		// ApiClient is built from the host activity, so it exists only once onCreate has run after
		// attach.
		client = new ApiClient(context);
	}

	/*
	 * 显示加载中
	 */
	@SuppressLint("NewApi")
	final void setLoading(boolean isLoading) {
		// Below API 11 no action view is set, so no progress is shown on those versions.
		if (actionItem != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (isLoading) {
				// Showing sets the progress layout before making the item visible; hiding reverses
				// that order and then clears the action view.
				actionItem.setActionView(R.layout.action_refresh);
				actionItem.setVisible(true);
			} else {
				actionItem.setVisible(false);
				actionItem.setActionView(null);
			}
		}
	}

	@Override
	public void onDestroy() {
		// 兑换成功时通知宿主Activity
		if (exchanged) {
			// Set again here; CouponHandler set it on success, as the activity has handed its
			// result on by the time it is destroyed.
			getActivity().setResult(Activity.RESULT_OK);
		}
		
		super.onDestroy();
	}

}
