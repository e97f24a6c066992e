package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Device registration and the token. */
public class DeviceTest extends SdkJobs {

	@Test
	public void theFirstStartRegistersAndAuthorisesAndARestartSendsTheKeptToken() throws Exception {
		net.account("CMCC", "13800000001", "cmcc01", 1, 1800, "sd");
		awaitReady();
		// The first start makes exactly these two backend calls and asks for no account yet.
		assertEquals(Arrays.asList("init", "appAuth"), net.backend.calls);

		// The process ends and the service starts again: no new registration or token, and the
		// backend takes the kept token for an account.
		PelsaBex.destoryService(host.app);
		host.end();
		host = new SdkHost();
		PelsaBex.initContext(host.app, "app-1");
		host.idle();
		PelsaBex.requestWifiService(host.app, "CMCC");
		host.awaitEnabled("CMCC");
		assertEquals(Arrays.asList("init", "appAuth", "requestAccount"), net.backend.calls);
	}
}
