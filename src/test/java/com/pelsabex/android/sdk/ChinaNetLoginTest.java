/*
 * Checks ChinaNet login and logout in Hefei, Anhui, per portal protocol: each test sets an account
 * and a gateway redirect, then expects either a login with a given logout URL prefix or a failure.
 */
package com.pelsabex.android.sdk;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import standin.Portal;

/**
 * Login and logout through each protocol of China Telecom's hotspots (ChinaNet) in Hefei, Anhui;
 * WISPr over HTTP (61.180.1.4) is in HeartbeatTest.
 */
public class ChinaNetLoginTest extends SdkJobs {
	@Override
	String[] place() {
		return new String[] { "安徽", "合肥" };
	}

	@Test
	public void wisprLoginAndLogoutOverHttpsAtCt10000() throws Exception {
		net.account("ChinaNet", "18900000001", "net01", 1, 1800, "ah");
		logsInAndOut("ChinaNet", "18900000001", Portal.CT10000_ENTRY, "https://wlan.ct10000.com/wispr/logoff?");
	}

	@Test
	public void chinaNetAhLoginOfAnAccountWithoutItsAreaFails() throws Exception {
		// The account lacks the "@0551" suffix used at 284, so the Anhui portal refuses it:
		// failure 1005, session released, nobody logged in.
		net.account("ChinaNet", "18900000001", "net01", 1, 1800, "ah");
		net.gateway.redirectTo(Portal.ANHUI_ENTRY);
		requestAndJoin("ChinaNet");

		awaitTrue(() -> events.contains("failed 1005") && net.backend.session("ChinaNet").state.startsWith("released"));
		assertNull(net.portal.user(CLIENT));
	}

	@Test
	public void chinaNetAhLoginAndLogoutServlet() throws Exception {
		net.account("ChinaNet", "18900000001@0551", "net01", 1, 1800, "ah");
		logsInAndOut("ChinaNet", "18900000001@0551", Portal.ANHUI_ENTRY, "http://61.132.146.13/logoutServlet?");
	}
}
