/*
 * Robolectric tests of the SDK's public calls on a fresh SdkHost: init reports once and stores the
 * app id, a status listener hears the current status, service listeners hear a failed request only
 * while registered, and scan results yield a recommended SSID only while the screen is on. Every
 * callback appends to events, which the assertions read; JUnit gives each test a new instance, so
 * the list starts empty each time.
 */
package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.pelsabex.android.sdk.i.IDonkeyInitCallback;
import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;
import com.pelsabex.android.sdk.pub.ScanResultListener;
import com.pelsabex.android.sdk.pub.WifiServiceListener;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.yiwifi.data.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PelsaBexTest {
	private SdkHost host;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void startSdk() throws Exception {
		host = new SdkHost();
		PelsaBex.initContext(host.app, "app-1", new IDonkeyInitCallback() {
			@Override
			public void onInitFinished() {
				events.add("init");
			}
		});
		// Runs the main queue and hands recorded startService calls to the service, so the init
		// callback has run before any test reads events.
		host.idle();
	}

	@After
	public void stopSdk() {
		PelsaBex.destoryService(host.app);
	}

	@Test
	public void initContextBindsTheServiceAndReportsInitFinished() {
		assertEquals(Arrays.asList("init"), events);
		assertEquals("app-1", new PreferenceStore(host.app).getString("pref_app_id", ""));
	}

	@Test
	public void statusListenerGetsTheCurrentStatusAndServiceListenersFollowRegistration() throws Exception {
		AppState.getInstance(host.app).connectionStatus = 3;
		PelsaBex.registerWifiStatusDetailCallback(host.app, new IWifiStatusDetailListener() {
			@Override
			public void onPostMessage(int postType, String message) {
				events.add("status " + postType);
			}
		});
		// The listener is registered on another thread, so this polls up to 400 times at 50 ms,
		// running the main queue between polls.
		host.await(new SdkHost.Condition() {
			public boolean holds() {
				return events.contains("status 7");
			}
		});
		assertTrue(events.contains("status 7"));

		// With no network found the request fails with 1001, and only registered listeners hear it.
		WifiServiceListener listener = new SdkJobs.Recorder(events);
		PelsaBex.registerWifiServiceCallback(host.app, listener);
		PelsaBex.requestWifiService(host.app, null);
		PelsaBex.unregisterWifiServiceCallback(host.app, listener);
		PelsaBex.requestWifiService(host.app, null);
		host.idle();
		// A count, not contains: the second request, made after unregistering, would add a second
		// entry if the listener still heard it.
		assertEquals(1, count("failed 1001"));
	}

	@Test
	public void scanWhileTheScreenIsOnRecommendsAnOpenSupportedNetwork() throws Exception {
		PelsaBex.registerWifiScanCallback(host.app, new ScanResultListener() {
			@Override
			public void onScanResultsReceived(boolean success) {
				events.add("scan " + success);
			}
		});
		// The listener reaches the service on the SDK's hand-over thread; scans go on until it has.
		host.await(new SdkHost.Condition() {
			public boolean holds() {
				// Of these, the CMCC at -40 carries WPA2 in its capabilities and Home is open but
				// not a name the SDK supports, so the open CMCC at -60 is the one recommended.
				scan(result("CMCC", "[WPA2-PSK-CCMP][ESS]", -40), result("Home", "[ESS]", -30), result("CMCC", "[ESS]", -60));
				return events.contains("scan true");
			}
		});
		assertEquals("CMCC", PelsaBex.getRecommandSSID(host.app));
		assertTrue(events.contains("scan true"));

		// Too weak, and nothing else open and supported: no recommendation.
		scan(result("ChinaNet", "[ESS]", -90), result("Home", "[ESS]", -30));
		// When nothing qualifies the recommendation is the empty string, and the scan listener
		// reports false.
		assertEquals("", PelsaBex.getRecommandSSID(host.app));
		assertTrue(events.contains("scan false"));

		// With the screen off, scans are ignored.
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.idle();
		// An open CMCC at -60 was recommended above, so the empty result here can only come from
		// the screen being off.
		scan(result("CMCC", "[ESS]", -60));
		assertEquals("", PelsaBex.getRecommandSSID(host.app));
	}

	private void scan(ScanResult... results) {
		WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(results));
		host.broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	private static ScanResult result(String ssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}

	private int count(String event) {
		int n = 0;
		for (String e : events) {
			if (e.equals(event)) {
				n++;
			}
		}
		return n;
	}
}
