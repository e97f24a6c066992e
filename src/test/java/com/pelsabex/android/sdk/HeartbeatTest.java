/*
 * Checks tasks pushed through the heartbeat on a WISPr ChinaNet hotspot in Jiangxi. Before each
 * test the heartbeat and reconnect intervals drop to 100 ms and the device goes online; after it
 * the old values are restored.
 */
package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelsabex.android.sdk.config.TimeoutConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Portal;

/** Tasks the backend pushes with a heartbeat, on a ChinaNet hotspot (WISPr) in Jiangxi. */
public class HeartbeatTest extends SdkJobs {
	/**
	 * The intervals as they were, put back in beatAsBefore.
	 */
	private long first;
	private long every;

	@Override
	String[] place() {
		return new String[] { "江西", "南昌" };
	}

	@Before
	public void beatOften() throws Exception {
		first = TimeoutConstants.heartbeatIntervalMs;
		every = TimeoutConstants.reconnectIntervalMs;
		// Static fields are shared by every test in the run, so they are changed here and reset
		// after each test.
		TimeoutConstants.heartbeatIntervalMs = 100;
		TimeoutConstants.reconnectIntervalMs = 100;
		net.account("ChinaNet", "18900000001", "net01", 1, 1800, "jx");
		net.gateway.redirectTo(Portal.WISPR_ENTRY);
		goOnline("ChinaNet");
	}

	@After
	public void beatAsBefore() {
		TimeoutConstants.heartbeatIntervalMs = first;
		TimeoutConstants.reconnectIntervalMs = every;
	}

	@Test
	public void anOfflineTaskLogsOutOfThePortalAndReportsItDone() throws Exception {
		String task = net.backend.pushOffline(net.backend.session("ChinaNet"));
		// The task's status becomes "true" once the logout is done.
		awaitTrue(() -> "true".equals(net.backend.tasks.get(task)));
		assertNull(net.portal.user(CLIENT));
		assertEquals("logged out", net.backend.session("ChinaNet").state);
	}

	@Test
	public void aRenewTaskRenewsTheSession() throws Exception {
		String task = net.backend.pushRenew(net.backend.session("ChinaNet"), 3600);
		// The renewal adds 3600 to the 1800 the account was given: 1800 + 3600 = 5400.
		awaitTrue(() -> events.contains("renewed ChinaNet 5400"));
		assertEquals("sent", net.backend.tasks.get(task));
		assertEquals(5400, net.backend.session("ChinaNet").duration);
	}
}
