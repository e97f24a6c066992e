/*
 * Checks ConnectActivity on its own, without the network services: the Wi-Fi on and off layouts,
 * the Wi-Fi button's timeout, the order of the network list, and the double-Back exit. Before each
 * test the app's static state is cleared, a fresh host is built and the main screen is set up. The
 * helpers send a broadcast to the activity and then let the host run what it triggered. The time
 * checks rely on the instrumented activity package, so moving the main looper's clock also moves
 * the clock those activities read.
 */
package com.pelsabex.yiwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsabex.android.sdk.SdkHost;
import com.pelsabex.yiwifi.activity.ConnectActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// Instrumented, the activities read the clock that the looper's time control moves.
@Config(instrumentedPackages = "com.pelsabex.yiwifi.activity")
public class MainScreenTest {
	private SdkHost host;
	private ConnectActivity main;
	private WifiManager wifi;

	@Before
	public void openTheMainScreen() throws Exception {
		// Cleared before the host is built, so statics such as BaseApi's context and the current
		// user start empty in every test.
		AppProcess.start();
		host = new SdkHost();
		wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
		main = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		host.idle();
	}

	@Test
	public void theWifiOnAndOffScreensSwitchWithTheWifiState() {
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		assertTrue(main.findViewById(R.id.button_open_wifi).isShown());
		assertFalse(main.findViewById(R.id.button_connect).isShown());

		wifiState(WifiManager.WIFI_STATE_ENABLED);
		assertFalse(main.findViewById(R.id.button_open_wifi).isShown());
		assertTrue(main.findViewById(R.id.button_connect).isShown());

		// Recreated from its saved state (a turn of the device), the screen still holds one of each.
		main = Robolectric.buildActivity(ConnectActivity.class).setup().recreate().get();
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.main)).getChildCount());
		assertTrue(main.findViewById(R.id.button_open_wifi).isShown());
		assertFalse(main.findViewById(R.id.button_connect).isShown());
	}

	@Test
	public void theOffScreenButtonTurnsWifiOnAndShowsTheOffLookAgainAfterTenSecondsWithoutWifi() throws Exception {
		// Wi-Fi is really off in the shadow manager, so the button's tap has something to turn on.
		wifi.setWifiEnabled(false);
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		Button open = (Button) main.findViewById(R.id.button_open_wifi);
		// Checked with no idle, so the tap turns Wi-Fi on, changes the label and shows
		// layout_recommend2 right away.
		open.performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals("开启WiFi中...", open.getText().toString());
		assertTrue(main.findViewById(R.id.layout_recommend2).isShown());

		// No WIFI_STATE_CHANGED comes: the app's 10 s wait runs out (bounded at 20 s).
		for (int i = 0; i < 200 && !"开启WiFi".equals(open.getText().toString()); i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals("开启WiFi", open.getText().toString());
		assertFalse(main.findViewById(R.id.layout_recommend2).isShown());
		assertTrue(main.findViewById(R.id.imageview_disabled).isShown());
	}

	@Test
	public void theNetworkListShowsSupportedNetworksApartFromTheOthers() {
		// Two CMCC entries, one open and one WPA2. Only the open one counts as supported, after
		// ChinaNet (-50). The WPA2 one, at -45, falls among the others after home (-30) and cafe
		// (-40).
		shadowOf(wifi).setScanResults(Arrays.asList(result("home", "[WPA2-PSK-CCMP][ESS]", -30),
				result("CMCC", "[ESS]", -70), result("cafe", "[ESS]", -40), result("ChinaNet", "[ESS]", -50),
				result("CMCC", "[WPA2-PSK-CCMP][ESS]", -45)));
		main.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();

		ListView list = (ListView) main.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Row 0 is the list's header.
		for (int p = 1; p < adapter.getCount(); p++) {
			View row = adapter.getView(p, null, list);
			String name = ((TextView) row.findViewById(R.id.txtName)).getText().toString();
			// A visible description is what marks a row as supported.
			rows.add(row.findViewById(R.id.txtDescription).getVisibility() == View.VISIBLE ? name + " (supported)" : name);
		}
		assertEquals(Arrays.asList("ChinaNet (supported)", "CMCC (supported)", "home", "cafe", "CMCC"), rows);
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesTheScreenOnceShowsTheHint() {
		// The device's clock shows the date, not the few ms since the start of the run.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		back();
		assertEquals(main.getString(R.string.info_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// 2100 ms is more than the two-second window, so the second Back counts as a first press
		// again and shows the hint.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Cleared so the next check sees only a toast from the next press.
		ShadowToast.reset();
		back();
		assertEquals(main.getString(R.string.info_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// 1500 ms is inside the window, so this Back finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		back();
		assertTrue(main.isFinishing());
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void wifiState(int state) {
		main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		idle();
	}

	private void idle() {
		host.idle();
	}

	private static ScanResult result(String ssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		// The BSSID comes from the level's tens, e.g. -30 gives 02:00:00:00:00:03 and -70 gives
		// 02:00:00:00:00:07.
		result.BSSID = "02:00:00:00:00:0" + (-level / 10);
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}
}
