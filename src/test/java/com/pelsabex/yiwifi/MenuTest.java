/*
 * Checks the main screen's menu items, the SDK notification setting and the About screen under
 * Robolectric. Each test clears the app's static state and builds a fresh host first. Menu clicks
 * go through the activity shadow, and each started intent is read back with
 * getNextStartedActivity. Where needed, the intent is built into its activity to check that it
 * opens without finishing. The notification test sets the device online on CMCC through the
 * shadowed managers and an SDK session record, then initialises the SDK. It toggles the setting
 * twice through SettingsActivity.
 */
package com.pelsabex.yiwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.android.sdk.SdkHost;
import com.pelsabex.android.sdk.i.IDonkeyInitCallback;
import com.pelsabex.android.sdk.pojo.Online;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.yiwifi.activity.AboutActivity;
import com.pelsabex.yiwifi.activity.ConnectActivity;
import com.pelsabex.yiwifi.activity.FaqActivity;
import com.pelsabex.yiwifi.activity.FeedbackActivity;
import com.pelsabex.yiwifi.activity.LoginActivity;
import com.pelsabex.yiwifi.activity.SettingsActivity;

import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Standins;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private SdkHost host;

	@Before
	public void startTheHost() throws Exception {
		AppProcess.start();
		host = new SdkHost();
	}

	@Test
	public void userFeedbackSettingsAndAboutOpenTheirScreens() {
		ConnectActivity main = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		host.idle();
		// From the menu the user item passes source id 0. The default of -1 makes a missing extra
		// fail the check.
		Intent login = open(main, R.id.action_user, LoginActivity.class);
		assertEquals(0, login.getIntExtra("com.pelsabex.yiwifi.extra_source_id", -1));
		open(main, R.id.action_feedback, FeedbackActivity.class);
		open(main, R.id.action_settings, SettingsActivity.class);
		open(main, R.id.action_about, AboutActivity.class);
	}

	@Test
	public void theInviteItemShowsItsDialog() {
		ConnectActivity main = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		host.idle();
		shadowOf(main).clickMenuItem(R.id.action_invite);
		host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.share_wifi_title), text(dialog, R.id.bt_dialog_single_title));
		// The message is formatted with the literal word "SSID" as its argument.
		assertEquals(main.getString(R.string.share_wifi_message, "SSID"), text(dialog, R.id.bt_dialog_single_content));
	}

	@Test
	public void theNotificationSettingTurnsTheSdkNotificationOnAndOff() throws Exception {
		// Online on CMCC, where the SDK shows its notification while the setting allows it.
		ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// One NetworkInfo fills both the active network and the Wi-Fi slot, so either query sees
		// connected Wi-Fi.
		NetworkInfo wlan = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(wlan);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wlan);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CMCC");
		shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		Online online = new Online();
		online.setSsid("CMCC");
		// The connected SSID and this session both name CMCC.
		SessionStore.get(host.app).addOnline(online);
		// The setting starts off. The first toggle turns it on and the service enters the
		// foreground with the s_notice icon; the second turns it off and stops the foreground.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("pref_notify_wlan_connected", false).commit();
		// Initialised only after the network, session and setting are in place. host.idle then
		// runs the work the init posted.
		PelsaBex.initContext(host.app, "app-1", new IDonkeyInitCallback() {
			public void onInitFinished() {
			}
		});
		host.idle();

		toggleNotificationSetting();
		Notification shown = shadowOf(host.service).getLastForegroundNotification();
		assertNotNull(shown);
		assertEquals(R.drawable.s_notice, shown.icon);
		assertFalse(shadowOf(host.service).isForegroundStopped());

		toggleNotificationSetting();
		assertTrue(shadowOf(host.service).isForegroundStopped());
	}

	@Test
	public void aboutShowsTheVersionAndItsRowsOpenTheFaqTheMarketAndTheForum() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		host.idle();
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals(about.getString(R.string.app_name) + " V" + version,
				((TextView) about.findViewById(R.id.about_version_text_view)).getText().toString());

		// Row 0 opens the FAQ. Rows 2 and 3 are checked below, and row 1 is not.
		Intent faq = row(about, 0);
		assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
		FaqActivity page = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
		// The WebView's part: it loads the FAQ page from the address it was given.
		Standins net = Standins.start();
		try {
			URL url = new URL(shadowOf((WebView) page.findViewById(R.id.webview_faq)).getLastLoadedUrl());
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// response as one token.
			assertTrue(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next().contains("<h1>常见问题</h1>"));
		} finally {
			net.stop();
		}

		Intent market = row(about, 2);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pelsabex.yiwifi", market.getDataString());
		Intent forum = row(about, 3);
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals("http://tieba.baidu.com/f?kw=%E6%98%93wifi&ie=utf-8", forum.getDataString());

		// On a device with no app store the rating row opens nothing, and the screen stays.
		shadowOf(about.getApplication()).checkActivities(true);
		assertNull(row(about, 2));
		assertFalse(about.isFinishing());
	}

	/** Picks the menu item, checks what it started and opens that screen. */
	private Intent open(ConnectActivity main, int item, Class<? extends Activity> screen) {
		// The same three steps for each item: click, read the started intent, build that screen
		// and check it did not finish at once.
		shadowOf(main).clickMenuItem(item);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		Activity opened = Robolectric.buildActivity(screen, started).setup().get();
		host.idle();
		assertFalse(opened.isFinishing());
		return started;
	}

	/** Opens the settings, taps the notification setting and leaves with Back. */
	private void toggleNotificationSetting() {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		ListView list = settings.get().getListView();
		// Each position is scanned, and the one whose item is this very preference object,
		// compared by identity, is clicked.
		for (int p = 0; p < list.getCount(); p++) {
			if (list.getAdapter().getItem(p) == settings.get().findPreference("pref_notify_wlan_connected")) {
				list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
			}
		}
		// Back followed by pause, stop and destroy runs the settings screen's full exit before the
		// host idles.
		settings.get().onBackPressed();
		settings.pause().stop().destroy();
		host.idle();
	}

	private Intent row(AboutActivity about, int position) {
		ListView list = (ListView) about.findViewById(android.R.id.list);
		// Uses the list's laid-out child at that position, so only rows currently on screen can be
		// clicked this way.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(about).getNextStartedActivity();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
