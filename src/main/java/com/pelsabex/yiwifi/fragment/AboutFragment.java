/*
 * Shows an about screen with a version line built from the app name and installed version name,
 * plus a list of four fixed entries. Tapping an entry opens a FAQ screen, starts an update check,
 * opens the app's store page, or opens a fixed web page. loadItems builds the entries and
 * setupAdapter binds them before the view is returned. onListItemClick picks the action by
 * comparing the tapped entry's channel text with the same string resources used to build it.
 */
package com.pelsabex.yiwifi.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.activity.FaqActivity;
import com.pelsabex.yiwifi.adapter.AboutUsAdapter;
import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.entity.AboutUsEntity;
import com.pelsabex.yiwifi.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends ListFragment {
	Context context;
	private ApiClient client;

	// 帮助、检测新版本、去给我评分、贴吧
	private List<AboutUsEntity> items;
	private AboutUsAdapter adapter;
	PreferenceStore prefs;

	/**
	 * Receives the result of the update check that checkUpdate starts; it is constructed with a
	 * reference to this fragment.
	 */
	private Handler aboutUpdateHandler = new AboutUpdateHandler(this);
	Handler updateActivityHandler = new UpdateActivityHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); // 显示菜单
		context = getActivity();

		prefs = new PreferenceStore(context);
		client = new ApiClient(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container,
				false);
		TextView versionNamView = (TextView) rootView
				.findViewById(R.id.about_version_text_view); // 版本号
		versionNamView.setText(getString(R.string.app_name) + " V"
				+ DeviceUtils.getAppVersionName(getActivity()));

		// items must be filled before setupAdapter runs, because the list is passed to the
		// adapter; reversing the two calls would give the adapter a null list on first creation.
		loadItems();
		setupAdapter();

		return rootView;
	}

	private void setupAdapter() {
		adapter = new AboutUsAdapter(context, items);
		setListAdapter(adapter);
	}

	/**
	 * Each entry carries only its channel label, and that label is the key onListItemClick matches
	 * on. The four string resources must stay distinct, or a tap would run the first matching
	 * action.
	 */
	private void loadItems() {
		items = new ArrayList<AboutUsEntity>();
		AboutUsEntity faqEntry = new AboutUsEntity();
		faqEntry.channel = getString(R.string.about_us_faq);
		items.add(faqEntry);

		AboutUsEntity versionEntry = new AboutUsEntity();
		versionEntry.channel = getString(R.string.about_us_version);
		items.add(versionEntry);

		AboutUsEntity scoreEntry = new AboutUsEntity();
		scoreEntry.channel = getString(R.string.about_us_score);
		items.add(scoreEntry);

		AboutUsEntity tiebaEntry = new AboutUsEntity();
		tiebaEntry.channel = getString(R.string.about_us_tieba);
		items.add(tiebaEntry);
	}

	private void checkUpdate() {
		Toast.makeText(getActivity(), "检测新版本...", Toast.LENGTH_SHORT).show();
		// The toast shows at once, before the request started by ApiClient has any reply.
		client.checkUpdate(true, aboutUpdateHandler);
	}

	/*
	 * 显示菜单
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.about, menu);
	}

	/*
	 * 当菜单选项被选择
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home: // actionbar icon
			// Navigates up only when the host activity declares a parent; the home item is
			// reported as handled either way, so the superclass never sees it.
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
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// A null entry from the adapter is ignored, and an entry whose channel matches none of the
		// four labels also does nothing.
		AboutUsEntity entity = adapter.getEntity(position);
		if (entity != null) {
			if (context.getString(R.string.about_us_faq).equals(
					entity.channel)) {
				openFaq();
			} else if (context.getString(R.string.about_us_version).equals(
					entity.channel)) {
				checkUpdate();
			} else if (context.getString(R.string.about_us_score).equals(
					entity.channel)) {
				openMarket();
			} else if (context.getString(R.string.about_us_tieba).equals(
					entity.channel)) {
				openTieba();
			}
		}
	}

	/*
	 * 打开FAQ
	 */
	private void openFaq() {
		startActivity(new Intent(context, FaqActivity.class));
	}

	/*
	 * 去给评分
	 */
	private void openMarket() {
		// Opens the store page for this app's own package.
		String uri = "market://details?id=" + context.getPackageName();
		// The market-scheme URI goes to whichever installed app handles ACTION_VIEW for it.
		Intent goToMarket = new Intent(Intent.ACTION_VIEW);
		goToMarket.setData(Uri.parse(uri));
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// no app store on this device: the tap does nothing
		}
	}

	/*
	 * 贴吧
	 */
	private void openTieba() {
		// Opens a fixed web address with ACTION_VIEW, handled by whatever browser app is
		// installed.
		Uri uri = Uri
				.parse("http://tieba.baidu.com/f?kw=%E6%98%93wifi&ie=utf-8");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

}
