/*
 * Collects feedback text and an optional contact entry, and sends them through
 * ApiClient.submitFeedback when the submit menu item is chosen. Replies go to feedbackHandler. A
 * loading menu item, hidden when the menu is built, shows a progress action view while the request
 * is pending. The host activity must implement OnFeedbackFinishListener; onAttach casts it and
 * keeps it in listener.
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
import android.widget.EditText;
import android.widget.Toast;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.api.ApiClient;

public class FeedbackFragment extends Fragment {
	private EditText contentInput;
	private EditText contactInput;
	private MenuItem submitItem;

	Context context;
	private ApiClient client;
	OnFeedbackFinishListener listener;

	/*
	 * 反馈Handler
	 */
	private Handler feedbackHandler = new FeedbackHandler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 确定容器Activity已实现回调接口
		try {
			// A host without the interface fails at attach time, with a new ClassCastException
			// naming the activity.
			listener = (OnFeedbackFinishListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/*
	 * 显示菜单
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.feedback, menu);
		submitItem = menu.findItem(R.id.menu_feedback_loading);
		// Hidden at first; setLoading(true) later makes it visible with the progress view.
		submitItem.setVisible(false);
	}

	/*
	 * 当菜单选项被选择
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so that the home and submit branches both count as handled.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home: // actionbar icon
			if (NavUtils.getParentActivityName(getActivity()) != null) {
				NavUtils.navigateUpFromSameTask(getActivity());
			}
			break;
		case R.id.menu_feedback_submit:
			submitFeedback();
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
		View rootView = inflater.inflate(R.layout.fragment_feedback, container,
				false);

		contentInput = (EditText) rootView.findViewById(R.id.feedback_content);
		contactInput = (EditText) rootView.findViewById(R.id.feedback_contact);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); // 显示菜单
		context = getActivity();

		client = new ApiClient(context);
	}

	/*
	 * 提交反馈
	 */
	private void submitFeedback() {
		String content = contentInput.getText().toString();
		String contact = contactInput.getText().toString();

		// Text of five characters or fewer gets a toast and nothing is sent: "hello" (5) is
		// refused, while "hello!" (6) is sent. The contact text is not checked and may be empty.
		if (content.length() <= 5) {
			Toast.makeText(context, "稍微写点什么吧...", Toast.LENGTH_SHORT).show();
		} else {
			client.submitFeedback(content, contact, feedbackHandler);
			// Loading is shown after the request is handed to ApiClient; setLoading is
			// package-visible, so code outside this class can clear it.
			setLoading(true);
		}
	}

	/*
	 * 显示加载中
	 */
	@SuppressLint("NewApi")
	final void setLoading(boolean isLoading) {
		// Does nothing before the menu exists, or below API 11.
		if (submitItem != null
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (isLoading) {
				submitItem.setActionView(R.layout.action_refresh);
				submitItem.setVisible(true);
			} else {
				submitItem.setVisible(false);
				submitItem.setActionView(null);
			}
		}
	}
}
