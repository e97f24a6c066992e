/*
 * Checks the splash's one-time device registration and the main screen's connect flows, running on
 * the AppJobs base against the services held in net. Each test first sets what the gateway, IP
 * lookup, backend and portal answer. It then opens the main screen with mainScreen, which sends
 * the Wi-Fi-enabled sticky broadcast and repeats scan broadcasts until the SDK names a recommended
 * SSID. Taps follow, and the checks look at dialogs, started intents, preferences and the state
 * the services record, including net.app.calls. The host's awaitEnabled and joinWifi calls sit
 * between a tap and the checks that need the device on that network.
 */
package com.pelsabex.yiwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.yiwifi.activity.BuyActivity;
import com.pelsabex.yiwifi.activity.ConnectActivity;
import com.pelsabex.yiwifi.activity.LoginActivity;
import com.pelsabex.yiwifi.activity.SplashActivity;
import com.pelsabex.yiwifi.activity.UserActivity;
import com.pelsabex.yiwifi.util.WifiConnector;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AppBackend;
import standin.Portal;

/** The start's registration, and connecting from the main screen. */
public class ConnectTest extends AppJobs {

	@Test
	public void theFirstStartRegistersTheDeviceAndLaterStartsDoNot() throws Exception {
		// next follows the splash to what it starts. By then the install call has stored a client
		// id under pref_client_id.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash);
		String clientId = prefs.getString("pref_client_id", "");
		assertEquals("default", net.app.device(clientId).get("channel").getAsString());
		// On the first run the backend sees exactly one call, the install.
		assertEquals(Collections.singletonList("client/install"), net.app.calls);

		// AppProcess.start clears BaseApi's client id, preferences and other statics, so the
		// second start sees only what the stored preferences keep. The call count staying at 1
		// shows the stored id is reused, not registered again.
		AppProcess.start();
		next(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(1, net.app.calls.size());
	}

	@Test
	public void oneTapAsksForPointsWhenThereAreTooFewThenGoesOnlineUntilDisconnected() throws Exception {
		// The gateway sends the first request to the WISPr entry, and the IP lookup places the
		// device's address in the province named here.
		net.account("ChinaNet", "18900000001", "net01", 1, 1800, "jx");
		net.gateway.redirectTo(Portal.WISPR_ENTRY);
		net.ipLookup.locate("127.0.0.1", "江西", "南昌");
		AppBackend.User user = signedIn("QQ", 0);
		// 50 points is too few. The first tap shows the no-points dialog, its OK starts
		// UserActivity, and the balance of 50 ends up under pref_user_remain_score.
		user.remainScore = 50;
		ConnectActivity main = mainScreen(result("ChinaNet", "[ESS]", -50));

		tapConnect(main);
		ok(dialog(main.getString(R.string.no_score_fmt, main.getString(R.string.app_name))));
		assertEquals(UserActivity.class.getName(), next(main).getComponent().getClassName());
		assertEquals(50, prefs.getInt("pref_user_remain_score"));

		// 100 points is enough. The same tap now has the app enable ChinaNet, and joinWifi lets
		// the portal login go through.
		user.remainScore = 100;
		tapConnect(main);
		host.awaitEnabled("ChinaNet");
		host.joinWifi("ChinaNet");
		final View time = main.findViewById(R.id.text_online_time);
		// The timer must read 00:00:0 and one digit, so this passes only within the session's
		// first ten seconds.
		await(() -> time.isShown() && text(main, R.id.text_online_time).matches("00:00:0\\d"));
		assertEquals("18900000001", net.portal.user("127.0.0.1"));
		assertEquals("ChinaNet", text(main, R.id.textView2));

		main.findViewById(R.id.button_disconnect).performClick();
		// Checked right after the click with no idle, so the status text changes synchronously,
		// before any server answer.
		assertEquals("下线中...", text(main, R.id.textView3));
		// Waits until the backend's ChinaNet session reads "stopped 1" and the timer is hidden.
		// After that, the portal holds no user for the address and the SDK reports offline.
		await(() -> "stopped 1".equals(net.backend.session("ChinaNet").state) && !time.isShown());
		assertNull(net.portal.user("127.0.0.1"));
		assertFalse(PelsaBex.isOnline());
	}

	@Test
	public void loggedOutTheConnectButtonAsksToLogInFirst() throws Exception {
		// Registered but not signed in.
		registered();
		ConnectActivity main = mainScreen(result("ChinaNet", "[ESS]", -50));
		tapConnect(main);
		ok(dialog(main.getString(R.string.login_dialog_content)));
		Intent login = next(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The connect button passes source id 1, where the menu's user item in MenuTest passes 0.
		// No status query is made while logged out.
		assertEquals(1, login.getIntExtra("com.pelsabex.yiwifi.extra_source_id", 0));
		assertFalse(net.app.calls.contains("user/queryUserStatus"));
	}

	@Test
	public void inShandongAPhoneVipBindsItsCmccAccountAndWithoutOneFallsBackToPoints() throws Exception {
		// The first redirect goes to the CMCC entry with an AC name and ssid in the query, and the
		// lookup places the device in another province than the ChinaNet test.
		net.gateway.redirectTo(Portal.CMCC_ENTRY + "?wlanacname=0004.0531.531.00&ssid=CMCC");
		net.ipLookup.locate("127.0.0.1", "山东", "济南");
		AppBackend.User user = signedIn("QQ", 100);
		// A VIP grant of type 1, the same type the buy screen later receives as vip_type.
		net.app.extendVip(user, 1, 30);
		ConnectActivity main = mainScreen(result("CMCC", "[ESS]", -50));

		// Not located on CMCC yet: the app joins it, and leaves once the SDK has located it.
		tapConnect(main);
		// First the location-failed toast, then the app enables CMCC. Once the host joins it, the
		// succeed toast follows, and leaveWifi puts the device back on mobile data for the next
		// tap.
		awaitToast(main.getString(R.string.toast_location_cmcc_failed));
		host.awaitEnabled("CMCC");
		host.joinWifi("CMCC");
		awaitToast(main.getString(R.string.toast_location_cmcc_succeed));
		leaveWifi();

		// No VIP account free: the bind is refused, the points are enough, the SDK's pool is empty.
		tapConnect(main);
		// With no VIP account in the pool the bind fails, and OK on this dialog starts
		// BuyActivity. Both the bind request and the asset query have been made by then.
		ok(dialog(main.getString(R.string.module_sd_connect_failed)));
		Intent buy = next(main);
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(1, buy.getIntExtra("vip_type", 0));
		assertTrue(net.app.calls.containsAll(Arrays.asList("vip/requestMobileBind", "user/queryAsset")));

		// A free account now exists in both the app backend and the portal, and the gateway points
		// at the Shandong entry. The third tap binds vip0001 to this device's MAC and logs it in.
		net.app.addWlanAccount("CMCC", "vip0001", "vip-pass", "sd");
		net.portal.addAccount("vip0001", "vip-pass");
		net.gateway.redirectTo(Portal.SHANDONG_ENTRY + "?wlanacname=0004.0531.531.00");
		tapConnect(main);
		host.awaitEnabled("CMCC");
		host.joinWifi("CMCC");
		dialog(main.getString(R.string.dialog_bind_login_succeed));
		assertEquals("vip0001", net.portal.user("127.0.0.1"));
		assertEquals(new WifiConnector(main).getMacAddress(), user.bindMac);
		// Exactly one connection report arrives, and its resultCode is "0".
		await(() -> net.reports.reports.size() == 1);
		assertEquals("0", net.reports.reports.get(0).get("resultCode"));
	}

	@Test
	public void tappingANetworkConnectsByItsKind() throws Exception {
		registered();
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"home\"";
		home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int homeId = host.wifi().addNetwork(home);
		// An open network saved with its name unquoted.
		WifiConfiguration station = new WifiConfiguration();
		station.SSID = "station";
		station.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int stationId = host.wifi().addNetwork(station);
		// Rows: 1 ChinaNet, the only supported one; then by level 2 home (-30), 3 cafe (-40), 4
		// office (-60), 5 station (-70).
		ConnectActivity main = mainScreen(result("ChinaNet", "[ESS]", -50), result("cafe", "[ESS]", -40),
				result("home", "[WPA2-PSK-CCMP][ESS]", -30), result("office", "[WPA2-PSK-CCMP][ESS]", -60),
				result("station", "[ESS]", -70));
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Row 0 is the header, then the supported networks, then the others by strength.
		tap(list, 1);
		// Logged out, ChinaNet asks to log in first, and cancelling leaves the list as it was.
		dialog(main.getString(R.string.login_dialog_content)).cancel();

		// cafe is open and unsaved. The app saves it with the SSID in quotes and enables it, with
		// no dialog.
		tap(list, 3);
		WifiConfiguration cafe = shadowOf(host.wifi()).getWifiConfiguration(shadowOf(host.wifi()).getLastEnabledNetwork().first);
		assertEquals("\"cafe\"", cafe.SSID);

		// Now on cafe, the app asks before it leaves.
		tap(list, 2);
		// home is saved, so after the confirmation it is enabled under the id it was saved with.
		ok(dialog(main.getString(R.string.dialog_connect_while_disconnect_content, "home")));
		assertEquals(homeId, (int) shadowOf(host.wifi()).getLastEnabledNetwork().first);

		tap(list, 4);
		ok(dialog(main.getString(R.string.dialog_connect_while_disconnect_content, "office")));
		// office is secured and unsaved, so the app opens the system Wi-Fi picker instead of
		// joining.
		assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, next(main).getAction());

		// The saved open network is updated and joined under its own id.
		tap(list, 5);
		ok(dialog(main.getString(R.string.dialog_connect_while_disconnect_content, "station")));
		assertEquals(stationId, (int) shadowOf(host.wifi()).getLastEnabledNetwork().first);
		// The saved entry's SSID is rewritten in quotes under the same id, with no new entry
		// added.
		assertEquals("\"station\"", shadowOf(host.wifi()).getWifiConfiguration(stationId).SSID);
	}

	private void tap(ListView list, int row) {
		// The adapter builds the row view, and the click goes through the list as a real tap
		// would, with the row index also used as the id. host.idle then runs the work the click
		// started.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		host.idle();
	}

	/** The device leaves the Wi-Fi network; mobile data carries on. */
	private void leaveWifi() {
		// Wi-Fi reads disconnected while mobile is connected and active. The connectivity
		// broadcast tells the app's receivers about the change.
		shadowOf(host.connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(host.connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The main screen with Wi-Fi on and these networks around, once the SDK has a recommendation. */
	ConnectActivity mainScreen(ScanResult... around) throws InterruptedException {
		host.app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		ConnectActivity main = open(ConnectActivity.class, null);
		shadowOf(host.wifi()).setScanResults(Arrays.asList(around));
		// Each pass re-sends the scan results. String.valueOf turns a null recommendation into
		// "null", which replace removes, so both null and empty keep the wait going.
		await(() -> {
			host.broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			return !"".equals(String.valueOf(PelsaBex.getRecommandSSID(main)).replace("null", ""));
		});
		return main;
	}

	void tapConnect(ConnectActivity main) {
		main.findViewById(R.id.button_connect).performClick();
		// One second of looper time lets the work posted by the click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static ScanResult result(String ssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		// The BSSID ends in the level without its sign, e.g. -50 gives 02:00:00:00:01:50. Two
		// results in one test therefore need different levels to get different BSSIDs.
		result.BSSID = "02:00:00:00:01:" + (-level);
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}
}
