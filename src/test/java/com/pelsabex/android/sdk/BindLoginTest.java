/*
 * Checks the bind login: the app hands over a VIP account, the SDK logs it in at a Shandong portal
 * on hotspot CMCC and reports the outcome to a notify URL. The bind helper sets up the portal
 * account and the gateway's redirect, requests the bind service with a listener that records
 * "bound" or "bind failed", joins the hotspot and waits for one outcome and one report. Tests then
 * check the event, the portal's logged-in user, the report's fields and the kept logout URL.
 */
package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.i.IBindLoginListener;
import com.pelsabex.yiwifi.data.PreferenceStore;

import java.util.Map;

import org.junit.Test;

import standin.Portal;

/** Bind login: a VIP account from the app's server, logged in at CMCC Shandong's portal. */
public class BindLoginTest extends SdkJobs {
	/**
	 * Its serviceId is the same "7" passed to requestBindService, and the report echoes it back.
	 */
	private static final String NOTIFY_URL = "http://report.hotspot.example/bindResult?serviceId=7";

	private void bind(String password) throws Exception {
		bind(Portal.SHANDONG_ENTRY, password);
	}

	private void bind(String entry, String password) throws Exception {
		// The portal only knows vip0001 with vip-pass, so bind("wrong-pass") gets refused.
		net.portal.addAccount("vip0001", "vip-pass");
		net.gateway.redirectTo(entry + "?wlanacname=0004.0531.531.00");
		awaitReady();
		PelsaBex.requestBindService(host.app, "7", "CMCC", 1, "vip0001", password, NOTIFY_URL, new IBindLoginListener() {
			public void onBindSuccess() {
				events.add("bound");
			}

			public void onBindFailed() {
				events.add("bind failed");
			}
		});
		// The hotspot must be enabled before it is joined.
		host.awaitEnabled("CMCC");
		host.joinWifi("CMCC");
		awaitTrue(() -> events.contains("bound") || events.contains("bind failed"));
		// Exactly one report is awaited, so the tests read index 0.
		awaitTrue(() -> net.reports.reports.size() == 1);
	}

	@Test
	public void bindLoginLogsInAndReportsToTheNotifyUrl() throws Exception {
		bind("vip-pass");
		assertTrue(events.contains("bound"));
		assertEquals("vip0001", net.portal.user(CLIENT));
		Map<String, String> report = net.reports.reports.get(0);
		assertEquals("7", report.get("serviceId"));
		assertEquals("CMCC", report.get("ssid"));
		// "0" on success; a refused password gives "1105".
		assertEquals("0", report.get("resultCode"));
		assertTrue(report.get("logoutUrl").startsWith("http://cmcc.sd.chinamobile.com/servlets/LogoutServlet?"));
	}

	@Test
	public void aBoundLoginKeepsTheProtocolsLogoutUrlAndStopLogsOutWithIt() throws Exception {
		bind("vip-pass");
		// The logout URL is kept under the prefix plus the SSID; if none was kept the empty
		// default fails the startsWith check.
		String kept = new PreferenceStore(host.app).getString(PrefKeys.prefLogoutUrlPrefix + "CMCC", "");
		assertTrue(kept, kept.startsWith("http://cmcc.sd.chinamobile.com/servlets/LogoutServlet?"));
		goOffline("CMCC");
	}

	@Test
	public void aBindLoginAtAPortalPageWithoutItsLoginFormIsRetried() throws Exception {
		// This entry page holds no bind login form, so the login fails after its retries.
		bind(Portal.SHANDONG_CLIENT_ENTRY, "vip-pass");
		assertTrue(events.contains("bind failed"));
		// Retried as for a page it cannot read, until the attempts run out.
		assertEquals("登录过程异常中断", net.reports.reports.get(0).get("resultDesc"));
	}

	@Test
	public void aRefusedBindLoginFailsAndReportsWhy() throws Exception {
		bind("wrong-pass");
		assertTrue(events.contains("bind failed"));
		assertNull(net.portal.user(CLIENT));
		assertEquals("1105", net.reports.reports.get(0).get("resultCode"));
		assertEquals("用户名或密码错误", net.reports.reports.get(0).get("resultDesc"));
	}
}
