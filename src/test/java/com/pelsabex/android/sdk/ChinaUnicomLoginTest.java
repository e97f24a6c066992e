package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pelsabex.yiwifi.data.PreferenceStore;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.FormElement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import standin.Portal;

/**
 * ChinaUnicom: the SDK logs in through the portal's own page in its WebView, and logs out with
 * ChinaUnicomProtocol. Robolectric's WebView loads no page and runs no script, so the test does
 * that part: it loads what the SDK asks for from the stand-ins, runs the login script's form fill
 * and submit, and hands each page to the WebView's client and JavaScript bridge.
 */
public class ChinaUnicomLoginTest extends SdkJobs {

	/**
	 * Lets place() depend on which test is running.
	 */
	@Rule
	public final TestName test = new TestName();

	/** Hong Kong for the case that asks for a place where the SDK has no web protocol. */
	@Override
	String[] place() {
		// Hong Kong only for tests whose names start with "outsideTheProvinces"; all others keep
		// the default place.
		return test.getMethodName().startsWith("outsideTheProvinces") ? new String[] { "香港", "香港" } : super.place();
	}

	@Test
	public void webViewLoginAndProtocolLogout() throws Exception {
		net.account("ChinaUnicom", "user01@sd", "uni01", 2, 1800, "sd");
		logIn(false);

		awaitTrue(() -> events.contains("succeed ChinaUnicom") && "started".equals(net.backend.session("ChinaUnicom").state));
		assertEquals("user01@sd", net.portal.user(CLIENT));
		// Only the address is compared, since the query string varies per session.
		assertEquals("http://portal.unicom.example:80/logout.do", net.backend.session("ChinaUnicom").logoutUrl.replaceAll("\\?.*", ""));
		goOffline("ChinaUnicom");
	}

	@Test
	public void anAccountWithoutADomainIsTriedAsItIsAndTheRefusalReported() throws Exception {
		net.account("ChinaUnicom", "user02", "uni02", 2, 1800, "sd");
		logIn(false);

		awaitTrue(() -> events.contains("failed 1005"));
		assertNull(net.portal.user(CLIENT));
	}

	@Test
	public void outsideTheProvincesAStopWithNoLogoutUrlReportsTheStopWithoutACrash() throws Exception {
		// No request or join comes first here, so wait until app authorisation has stored its
		// timestamp.
		awaitTrue(() -> new PreferenceStore(host.app).getLong("pref_app_auth_success_timestamp") > 0);
		net.gateway.redirectTo(Portal.UNICOM_ENTRY);
		host.joinWifi("ChinaUnicom");
		// No login has happened, so no logout URL is known; the stop must still report "stopped"
		// and leave host.crashes empty.
		PelsaBex.stopWifiService(host.app);

		awaitTrue(() -> events.contains("stopped"));
		assertTrue(host.crashes.toString(), host.crashes.isEmpty());
	}

	/**
	 * Requests the service on ChinaUnicom, joins it, and does the WebView's part of the portal
	 * login up to the submitted form. With twice, the login page finishes twice (as with a frame),
	 * and both of its HTML reports are queued before the main thread runs: both belong to stage 1.
	 */
	private void logIn(boolean twice) throws Exception {
		net.gateway.redirectTo(Portal.UNICOM_ENTRY);
		requestAndJoin("ChinaUnicom");
		// Stage 1: the WebView opens some page, and the portal's login page comes instead.
		awaitTrue(() -> loaded().startsWith("http://"));
		Document page = Jsoup.connect(loaded()).get();
		if (twice) {
			// Reports the login page's HTML once here and once more in finish, both before the
			// main thread runs.
			showHtml(page);
		}
		finish(page);
		// Stage 2: the login script fills in the account and calls loginsubmit, which submits loginForm.
		awaitTrue(() -> loaded().contains("loginsubmit("));
		// Picks the login script's field fills, e.g. $("#username").val("user01@sd") gives id
		// "username" and value "user01@sd"; the lazy match ends each value at its first quote.
		Matcher fill = Pattern.compile("\\(\"#?(\\w+)\"\\)\\.val(?:ue=|\\()\"(.*?)\"").matcher(loaded());
		while (fill.find()) {
			page.getElementById(fill.group(1)).val(fill.group(2));
		}
		// Posts the filled form to the portal and hands its response to the WebView as the next
		// finished page.
		finish(((FormElement) page.getElementById("loginForm")).submit().post());
	}

	@Test
	public void aPortalPageThatFinishesTwiceStillLogsIn() throws Exception {
		net.account("ChinaUnicom", "user01@sd", "uni01", 2, 1800, "sd");
		logIn(true);

		awaitTrue(() -> events.contains("succeed ChinaUnicom") && "started".equals(net.backend.session("ChinaUnicom").state));
		// The first event is the success, so the doubled stage-1 report raised no failure before
		// it.
		assertEquals("succeed ChinaUnicom", events.get(0));
	}

	/** The URL the SDK last had its WebView load, or "". */
	private String loaded() {
		try {
			WebView view = host.webView();
			// Before any load the shadow's last URL is null; that is returned as "".
			return view == null || shadowOf(view).getLastLoadedUrl() == null ? "" : shadowOf(view).getLastLoadedUrl();
		} catch (Exception e) {
			// Unchecked, so loaded() can be used inside awaitTrue's lambda.
			throw new AssertionError(e);
		}
	}

	/** The page has loaded: the WebView's client hears it, and its script hands the HTML to the JavaScript bridge. */
	private void finish(Document page) throws Exception {
		WebView view = host.webView();
		// location() is the URL Jsoup fetched, or the form's action for a posted response.
		shadowOf(view).getWebViewClient().onPageFinished(view, page.location());
		showHtml(page);
		// Runs what the client and bridge queued on the main thread.
		host.idle();
	}

	/** The page's script hands its HTML to the JavaScript bridge. */
	private void showHtml(Document page) throws Exception {
		// "local_obj" is the name the SDK gave its JavaScript bridge; setAccessible lets the call
		// work even when the bridge class is not public.
		Object bridge = shadowOf(host.webView()).getJavascriptInterface("local_obj");
		Method showHtml = bridge.getClass().getMethod("showHtml", String.class);
		showHtml.setAccessible(true);
		showHtml.invoke(bridge, page.html());
	}
}
