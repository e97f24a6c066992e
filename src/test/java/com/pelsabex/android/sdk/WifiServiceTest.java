package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelsabex.android.sdk.network.AppState;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Requesting the Wi-Fi service on a CMCC hotspot, and stopping it. */
public class WifiServiceTest extends SdkJobs {

	@Test
	public void requestLogsInAtThePortalStartsTheSessionAndStaysOnline() throws Exception {
		net.account("CMCC", "13800000001", "cmcc01", 1, 1800, "sd");
		net.gateway.redirectTo(CMCC_HOTSPOT);
		// Set before going online, so the session at the backend carries this id as snuid.
		PelsaBex.setCurrentUserId(host.app, "13900000009");
		PelsaBex.enableNotification(android.R.drawable.stat_sys_download);
		goOnline("CMCC");

		assertTrue(PelsaBex.isOnline());
		assertEquals("13800000001", net.portal.user(CLIENT));
		assertEquals("13900000009", net.backend.session("CMCC").snuid);
		// The foreground notification shows while online, until notifications are disabled.
		assertEquals(98765123, shadowOf(host.service).getLastForegroundNotificationId());
		assertFalse(shadowOf(host.service).isForegroundStopped());
		// Foreground stops while the session is still online; only the notification setting
		// changed.
		PelsaBex.disableNotification();
		assertTrue(shadowOf(host.service).isForegroundStopped());
		// The online time ticks every second.
		awaitTrue(() -> events.contains("time 0"));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		awaitTrue(() -> events.contains("time 5"));
	}

	@Test
	public void requestOnThePortalPageAlreadyGetsTheAccountOverMobileDataAndLogsIn() throws Exception {
		requestOnTheCmccPortalPage();

		awaitTrue(() -> events.contains("succeed CMCC") && "started".equals(net.backend.session("CMCC").state));
		assertEquals("13800000001", net.portal.user(CLIENT));
	}

	@Test
	public void withoutAMobileRadioARequestOnThePortalPageWaitsAndTheEndReleasesTheWakeLock() throws Exception {
		// A Wi-Fi-only device has no mobile network to get the account over.
		shadowOf(host.connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI, null);
		requestOnTheCmccPortalPage();
		awaitTrue(() -> ShadowPowerManager.getLatestWakeLock() != null);
		// Meanwhile the SDK waits for mobile data and tries to route over it.
		Thread.sleep(1500);

		assertTrue(host.crashes.toString(), host.crashes.isEmpty());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The @After teardown calls end() again, and that call then does nothing.
		host.end();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aLoginThePortalRefusesReleasesTheAccountAndFails() throws Exception {
		// The carrier has changed the account's password since the backend took it into its pool.
		net.backend.addAccount("CMCC", "13800000001", "cmcc00", 1, 1800, "sd");
		net.portal.addAccount("13800000001", "cmcc01");
		net.gateway.redirectTo(CMCC_HOTSPOT);
		requestAndJoin("CMCC");

		awaitTrue(() -> events.contains("failed 1005"));
		awaitTrue(() -> "released 1".equals(net.backend.session("CMCC").state));
		assertFalse(PelsaBex.isOnline());
		assertNull(net.portal.user(CLIENT));
	}

	@Test
	public void stopStopsTheSessionAndLogsOutOfThePortal() throws Exception {
		onlineAtCmcc();

		PelsaBex.stopWifiService(host.app);
		awaitTrue(() -> events.contains("stopped"));
		assertEquals("stopped 1", net.backend.session("CMCC").state);
		assertNull(net.portal.user(CLIENT));
		assertFalse(PelsaBex.isOnline());
	}

	@Test
	public void callsMadeBeforeTheServiceIsBoundWaitForItAndTheDisconnectListenerHearsTheWifiDrop() throws Exception {
		// A new start: the service binds when the main thread next runs.
		PelsaBex.destoryService(host.app);
		PelsaBex.initContext(host.app, "app-1");
		PelsaBex.registerWifiDisconnectedCallback(host.app, () -> events.add("disconnected"));
		PelsaBex.setMaxDuration(30);
		PelsaBex.enableNotification(android.R.drawable.stat_sys_download);
		PelsaBex.disableNotification();
		// Empty while no service is bound.
		assertEquals("", PelsaBex.getProvince());
		assertEquals("", PelsaBex.getCityCode());
		PelsaBex.stopWifiService(host.app);
		PelsaBex.requestBindService(host.app, "7", "CMCC", 1, "vip0001", "vip-pass", "http://report.hotspot.example/bindResult", null);
		PelsaBex.registerWifiServiceCallback(host.app, new Recorder(events));
		host.idle();

		onlineAtCmcc();
		// No active network is how the Wi-Fi drop appears to the SDK.
		shadowOf(host.connectivity()).setActiveNetworkInfo(null);
		host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(events.contains("disconnected"));
	}

	@Test
	public void stoppingTwiceReportsTheStopOnce() throws Exception {
		onlineAtCmcc();

		PelsaBex.stopWifiService(host.app);
		PelsaBex.stopWifiService(host.app);
		awaitTrue(() -> events.contains("stopped"));
		// The second stop's timers (3 s, then 6 s) are cancelled with the first's: no second report.
		host.await(() -> stops() > 1);
		assertEquals(1, stops());
	}

	/** Online at the CMCC hotspot, with an account the backend hands out. */
	private void onlineAtCmcc() throws InterruptedException {
		net.account("CMCC", "13800000001", "cmcc01", 1, 1800, "sd");
		net.gateway.redirectTo(CMCC_HOTSPOT);
		goOnline("CMCC");
	}

	/** Joined to the CMCC hotspot, held at its portal page, and asking the SDK to log in. */
	private void requestOnTheCmccPortalPage() throws InterruptedException {
		net.account("CMCC", "13800000001", "cmcc01", 1, 1800, "sd");
		net.gateway.redirectTo(CMCC_HOTSPOT);
		awaitReady();
		host.joinWifi("CMCC");
		// Waits for status 3 before requesting, so the request is made in that state and not while
		// the join is still being processed.
		awaitTrue(() -> AppState.get(host.app).connectionStatus == 3);
		PelsaBex.requestWifiService(host.app, "CMCC");
	}

	private long stops() {
		return events.stream().filter("stopped"::equals).count();
	}
}
