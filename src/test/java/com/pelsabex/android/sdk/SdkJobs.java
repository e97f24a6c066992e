package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.pub.WifiServiceListener;
import com.pelsabex.yiwifi.data.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Portal;
import standin.Standins;

/**
 * What the job tests share: the stand-ins up, the client located by the IP lookup, a fresh SDK
 * process whose service is bound, and the events its service listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkJobs {
	/** A CMCC hotspot in Jinan, Shandong, as its AC name says. */
	static final String CMCC_HOTSPOT = Portal.CMCC_ENTRY + "?wlanacname=0004.0531.531.00&ssid=CMCC";
	/**
	 * The address that the IP lookup and the portal key their records on.
	 */
	static final String CLIENT = "127.0.0.1";

	Standins net;
	SdkHost host;
	/**
	 * Synchronized because listener callbacks may add to it from threads other than the test's.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** Where the IP lookup places this machine's client. */
	String[] place() {
		// Subclasses override this to place the client elsewhere. It is called twice, so it must
		// return the same values both times.
		return new String[] { "山东", "济南" };
	}

	@Before
	public void startSdk() throws Exception {
		// The lookup is set up before SdkHost and initContext, so the SDK's first requests already
		// find it.
		net = Standins.start();
		net.ipLookup.locate(CLIENT, place()[0], place()[1]);
		host = new SdkHost();
		PelsaBex.initContext(host.app, "app-1");
		host.idle();
		// Registered only after idle, so the service is bound by then.
		PelsaBex.registerWifiServiceCallback(host.app, new Recorder(events));
	}

	@After
	public void stopSdk() throws Exception {
		try {
			PelsaBex.destoryService(host.app);
			// net.stop runs in the finally block even if destoryService or end throws.
			host.end();
		} finally {
			net.stop();
		}
	}

	/** Waits until the device is registered and authorised, and the IP lookup has placed it. */
	void awaitReady() throws InterruptedException {
		// The token's time of issue is the last of what appAuth stores.
		awaitTrue(() -> new PreferenceStore(host.app).getLong("pref_app_auth_success_timestamp") > 0
				&& !"qg".equals(PelsaBex.getProvince()));
	}

	/** Requests the Wi-Fi service on ssid, and joins the network when the SDK connects to it. */
	void requestAndJoin(String ssid) throws InterruptedException {
		awaitReady();
		PelsaBex.requestWifiService(host.app, ssid);
		// Must come before joinWifi, which takes the network id from the last network enabled.
		host.awaitEnabled(ssid);
		host.joinWifi(ssid);
	}

	/**
	 * Requests the Wi-Fi service on ssid, joins the network when the SDK connects to it, and waits
	 * for the success and the session's start at the backend.
	 */
	void goOnline(String ssid) throws InterruptedException {
		requestAndJoin(ssid);
		// Both must hold: the listener's success and the session's start at the backend.
		awaitTrue(() -> events.contains("succeed " + ssid) && "started".equals(net.backend.session(ssid).state));
	}

	/**
	 * Stops the Wi-Fi service on ssid and waits until the SDK has logged out of the portal (and
	 * cleared the logout URL it keeps until a logout succeeds) and reported the stop.
	 */
	void goOffline(String ssid) throws InterruptedException {
		PelsaBex.stopWifiService(host.app);
		// The stop report alone is not enough; the portal logout and the cleared URL are checked
		// as well.
		awaitTrue(() -> events.contains("stopped") && net.portal.user(CLIENT) == null
				&& "".equals(new PreferenceStore(host.app).getString(PrefKeys.prefLogoutUrlPrefix + ssid, "")));
	}

	/**
	 * Goes online on ssid at the hotspot whose portal page is entry, checks that the portal has
	 * the account user online and that the SDK reported the logout URL its protocol built (it
	 * starts with logoutUrl), then goes offline.
	 */
	void logsInAndOut(String ssid, String user, String entry, String logoutUrl) throws InterruptedException {
		net.gateway.redirectTo(entry);
		goOnline(ssid);
		assertEquals(user, net.portal.user(CLIENT));
		String reported = net.backend.session(ssid).logoutUrl;
		// The reported URL is the failure message, so a mismatch shows what was sent.
		assertTrue(reported, reported.startsWith(logoutUrl));
		goOffline(ssid);
	}

	void awaitTrue(SdkHost.Condition condition) throws InterruptedException {
		host.await(condition);
		// host.await never fails on timeout, so the condition is asserted once more here.
		assertTrue(condition.holds());
	}

	/** A service listener that writes what it hears into a list of events. */
	static class Recorder implements WifiServiceListener {
		/**
		 * Tests match these exact strings, for example "failed 1001" and "time 5", so the formats
		 * must not change.
		 */
		private final List<String> events;

		Recorder(List<String> events) {
			this.events = events;
		}

		public void onRequestWifiServiceSucceed(String ssid, int duration) {
			events.add("succeed " + ssid);
		}

		public void onRequestWifiServiceFailed(int code, String message) {
			events.add("failed " + code);
		}

		public void onStopWifiServiceSucceed(String ssid, int code) {
			events.add("stopped");
		}

		public void onStopWifiServiceFailed(int code, String message) {
			events.add("stop failed " + code);
		}

		public void onRenewWifiServiceSucceed(String ssid, int duration) {
			events.add("renewed " + ssid + " " + duration);
		}

		public void onRenewWifiServiceFailed(int code, String message) {
			events.add("renew failed " + code);
		}

		public void onUpdateTime(long seconds) {
			events.add("time " + seconds);
		}
	}
}
