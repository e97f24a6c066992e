/*
 * Shows a web page inside the screen, taking its title and address from two extras on the host
 * activity's intent. The title goes to the activity title, and the address is loaded into a
 * WebView that has JavaScript enabled and an ActivityWebViewClient attached. A share menu item
 * passes the same title and address to OnekeyShare. title and url are set only in onCreateView, so
 * sharing depends on the view having been created first.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelsabex.yiwifi.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class ActivityFragment extends Fragment {
	private String title;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); // 显示菜单
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_activity, container,
				false);

		WebView webView = (WebView) rootView
				.findViewById(com.pelsabex.yiwifi.R.id.activity_web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new ActivityWebViewClient(this));

		// 初始化ActionBar显示内容
		title = getActivity().getIntent().getStringExtra("com.pelsabex.yiwifi.extra_activity_title");
		url = getActivity().getIntent().getStringExtra("com.pelsabex.yiwifi.extra_activity_url");
		getActivity().setTitle(title);
		webView.loadUrl(url);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.activity, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so that the home and share branches both report the item as handled; only
		// the default branch asks the superclass.
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home: // actionbar icon
			if (NavUtils.getParentActivityName(getActivity()) != null) {
				NavUtils.navigateUpFromSameTask(getActivity());
			}
			break;
		case R.id.menu_share:
			shareActivity();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/*
	 * 分享活动
	 */
	private void shareActivity() {
		// The shared text is the page address itself, the same value that is used as the title
		// link.
		String comment = url;

		OnekeyShare oks = new OnekeyShare();
		// 标题
		oks.setTitle(title);

		// 分享文本
		oks.setText(comment);

		// 标题链接
		oks.setTitleUrl(url);

		// 网站名称
		oks.setSite(getString(R.string.app_name));

		// 启动分享GUI
		oks.show(getActivity());
	}
}
