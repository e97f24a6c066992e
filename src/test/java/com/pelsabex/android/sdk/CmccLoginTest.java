/*
 * Checks China Mobile logins on CMCC and CMCC-EDU, one test per portal protocol. Each sets the
 * same account on the given SSID, points the gateway at a portal entry with the AC query, then
 * either logs in and out and checks the logout URL prefix, or expects the login to fail with 1005
 * and the backend session released. One test calls PortalHelper and HttpUtils directly to check
 * that pages leading nowhere give an empty result.
 */
package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.portal.PortalHelper;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.Portal;

/**
 * Login and logout through each protocol of China Mobile's hotspots (CMCC, CMCC-EDU) in Jinan,
 * Shandong, as the AC name says; the form login of CmccProtocol is in WifiServiceTest, its bind
 * login of ShandongProtocol in BindLoginTest.
 */
public class CmccLoginTest extends SdkJobs {
	/**
	 * Query appended to every entry URL; the portal reads the AC name from it.
	 */
	private static final String AC = "?wlanacname=0004.0531.531.00";

	/**
	 * Same number and password at both backend and portal, so only the portal's protocol differs
	 * between tests.
	 */
	private void account(String ssid) {
		net.account(ssid, "13800000001", "cmcc01", 1, 1800, "sd");
	}

	@Test
	public void cmccStaticFormLoginAndEclientLogout() throws Exception {
		account("CMCC");
		logsInAndOut("CMCC", "13800000001", Portal.CMCC_STATIC_ENTRY + AC, "https://221.176.1.140:8090/wlan/eclient.do?");
	}

	@Test
	public void cmccStaticLoginsEclientLogoutNamesTheAcByItsIp() throws Exception {
		account("CMCC");
		// The extra wlanacip parameter must come back inside the eclient logout URL, as checked
		// below.
		logsInAndOut("CMCC", "13800000001", Portal.CMCC_STATIC_ENTRY + AC + "&wlanacip=10.0.0.1", "https://221.176.1.140:8090/wlan/eclient.do?");
		assertTrue(net.backend.session("CMCC").logoutUrl.contains("&wlanacip=10.0.0.1&"));
	}

	@Test
	public void cmccFormLoginWhoseSuccessPageHoldsNoLogoutFormSucceeds() throws Exception {
		account("CMCC");
		net.gateway.redirectTo(Portal.CMCC_WAP_ENTRY + AC);
		goOnline("CMCC");
		assertEquals("13800000001", net.portal.user(CLIENT));
	}

	@Test
	public void wlanLoginClientPortalLoginWhoseSuccessPageHoldsNoLogoutFormSucceeds() throws Exception {
		account("CMCC-EDU");
		net.gateway.redirectTo(Portal.CMCC_WAP_ENTRY + AC);
		goOnline("CMCC-EDU");
		assertEquals("13800000001", net.portal.user(CLIENT));
	}

	@Test
	public void aPortalPageThatRefreshesItselfEndsTheLoginAsAFailure() throws Exception {
		account("CMCC-EDU");
		net.gateway.redirectTo(Portal.CMCC_BUSY_ENTRY + AC);
		requestAndJoin("CMCC-EDU");

		awaitTrue(() -> events.contains("failed 1005") && net.backend.session("CMCC-EDU").state.startsWith("released"));
		assertNull(net.portal.user(CLIENT));
	}

	@Test
	public void wlanLoginClientPortalLoginAndLogout() throws Exception {
		account("CMCC-EDU");
		logsInAndOut("CMCC-EDU", "13800000001", Portal.CMCC_ENTRY + AC, "http://221.176.1.140/logout?");
	}

	@Test
	public void wlanLoginClientWebLoginAndLogoutServlet() throws Exception {
		account("CMCC");
		logsInAndOut("CMCC", "13800000001", Portal.GUANGDONG_ENTRY + AC, "http://gd1.wlanportal.chinamobile.com/LogoutServlet?ATTRIBUTE_UUID=");
	}

	@Test
	public void aWebLoginThePortalRefusesReleasesTheAccountWithItsCode() throws Exception {
		// The backend hands out cmcc00 while the portal expects cmcc01, so the portal refuses with
		// 1105 and the session is released with that code.
		net.backend.addAccount("CMCC", "13800000001", "cmcc00", 1, 1800, "sd");
		net.portal.addAccount("13800000001", "cmcc01");
		net.gateway.redirectTo(Portal.GUANGDONG_ENTRY + AC);
		requestAndJoin("CMCC");

		awaitTrue(() -> events.contains("failed 1005") && net.backend.session("CMCC").state.startsWith("released"));
		assertEquals("released 1105", net.backend.session("CMCC").state);
		assertNull(net.portal.user(CLIENT));
	}

	@Test
	public void portalPagesThatLeadNowhereGiveAnEmptyResult() throws Exception {
		// A page without a form (it refreshes to the portal), and a form whose address is relative.
		assertTrue(PortalHelper.fetchPage("<html><head><meta http-equiv=\"refresh\" content=\"0;url=/portal\"></head></html>").isEmpty());
		// A relative form action also yields an empty result, like the refresh-only page above.
		assertTrue(PortalHelper.fetchPage("<form action=\"login.do\"><input name=\"USER\" value=\"1\"></form>").isEmpty());
		// The gateway with no portal answers 502 with no body.
		assertEquals("", HttpUtils.getHtml("http://www.baidu.com/", null));
		// A hotspot whose portal address is the gateway again: its redirects go round.
		net.gateway.redirectTo("http://www.baidu.com/");
		// Run on its own thread with a 60-second bound, so a redirect loop that never ended fails
		// the test instead of hanging it.
		Future<Map> page = Executors.newSingleThreadExecutor().submit(() -> PortalHelper.fetchPage("http://www.baidu.com/"));
		assertTrue(page.get(60, TimeUnit.SECONDS).isEmpty());
	}

	@Test
	public void portalLoginStaticLoginAndLogout() throws Exception {
		account("CMCC-EDU");
		logsInAndOut("CMCC-EDU", "13800000001", Portal.HENAN_EDU_STATIC_ENTRY + AC, "http://211.138.30.41/edu/portalLogout?");
	}

	@Test
	public void portalLoginStaticLoginForcesTheAccountOffItsOtherDevice() throws Exception {
		account("CMCC-EDU");
		net.portal.login("10.0.0.9", "13800000001", "cmcc01");
		logsInAndOut("CMCC-EDU", "13800000001", Portal.HENAN_EDU_STATIC_ENTRY + AC, "http://211.138.30.41/edu/portalLogout?");
		assertNull(net.portal.user("10.0.0.9"));
	}

	@Test
	public void portalLoginFormLoginAndLogout() throws Exception {
		account("CMCC-EDU");
		logsInAndOut("CMCC-EDU", "13800000001", Portal.HENAN_EDU_ENTRY + AC, "http://117.158.0.242/logout?");
	}

	@Test
	public void shandongPlainLoginAndLogout() throws Exception {
		account("CMCC");
		logsInAndOut("CMCC", "13800000001", Portal.SHANDONG_CLIENT_ENTRY + AC, "http://211.137.185.106/client/logout?");
	}

	@Test
	public void shandongWebLoginAndLogoutServlet() throws Exception {
		account("CMCC");
		logsInAndOut("CMCC", "13800000001", Portal.SHANDONG_ENTRY + AC, "http://cmcc.sd.chinamobile.com/servlets/LogoutServlet?");
	}
}
