/*
 * Robolectric tests of the main screen's activity banner and update check, About's on-demand
 * check, feedback and push messages, on a registered device with Wi-Fi on. The backend reached
 * through net answers them and logs each request in net.app.calls. A throttled fetch is checked by
 * moving the shadow clock just short of its interval and then past it, and counting those logged
 * calls.
 */
package com.pelsabex.yiwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.pelsabex.yiwifi.activity.AboutActivity;
import com.pelsabex.yiwifi.activity.ConnectActivity;
import com.pelsabex.yiwifi.activity.FeedbackActivity;
import com.pelsabex.yiwifi.activity.UpdateActivity;
import com.pelsabex.yiwifi.activity.WebViewActivity;
import com.pelsabex.yiwifi.receiver.PushReceiver;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The main screen's banner and update check, About's update check, feedback and push. */
// Instrumented, these read the clock the test moves; the app's other parts keep the device's.
@Config(instrumentedPackages = { "com.pelsabex.yiwifi.fragment", "com.pelsabex.yiwifi.api", "com.pelsabex.yiwifi.request" })
public class ServicesTest extends AppJobs {

	@Before
	public void aRegisteredDeviceWithWifiOn() {
		// Starts the test clock at the real time, so the half-hour and 24-minute spacings checked
		// below are measured forward from here.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		registered();
		// Sticky, so a receiver the app registers later still gets the Wi-Fi-enabled state.
		host.app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
	}

	@Test
	public void theBannerShowsTheActivitiesFetchedAtMostEveryHalfHourAndATapOpensItsPage() throws Exception {
		ConnectActivity main = open(ConnectActivity.class, null);
		final ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager);
		// Pages: a copy of a2, a1, a2, a copy of a1; the one shown (a1) and those beside it are made.
		await(() -> banner.getAdapter() != null && banner.getChildCount() == 3 && loaded(banner) == 3);
		// Tapping the first child must open a1's page, as the title and URL checks below confirm.
		banner.getChildAt(0).performClick();
		WebViewActivity web = follow(main, WebViewActivity.class);
		assertEquals("新用户注册送金币", web.getTitle().toString());
		String url = "http://api.hotspot.example/activity/a1.html";
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.activity_web_view)).getLastLoadedUrl());
		// Sharing from the page's menu must pass the page URL and title on; host.idle runs the
		// share, which completes on the main looper.
		shadowOf(web).clickMenuItem(R.id.menu_share);
		host.idle();
		Map<String, Object> shared = OnekeyShare.shared.get(OnekeyShare.shared.size() - 1);
		assertEquals(url, shared.get("titleUrl"));
		assertEquals("新用户注册送金币", shared.get("title"));

		// 29 minutes after the first fetch is inside the half hour, so this open must not fetch.
		// After 2 more minutes, 31 have passed and the next open fetches, which makes 2 calls in
		// all.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
		open(ConnectActivity.class, null);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		open(ConnectActivity.class, null);
		await(() -> count("getActivities") == 2);
	}

	@Test
	public void theMainScreensCheckFindsANewVersionThatDownloadsWithRetriesForTheInstaller() throws Exception {
		net.app.publish(25, "1.1", "修复若干问题");
		// With this setting, the file below is requested three times, as the count checks.
		net.app.unsizedDownloads(2);
		ConnectActivity main = open(ConnectActivity.class, null);
		ok(dialog("更新内容：\n修复若干问题"));
		UpdateActivity update = follow(main, UpdateActivity.class);

		Intent install = next(update);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The app's files, which the installer reads as /data/data/<package>/files on a device.
		assertEquals("/data/data/com.pelsabex.yiwifi/files/yiwifi-1.1.apk", install.getData().getPath());
		// The saved file's MD5, in lower-case hex, must equal the fileMd5 in the update metadata
		// the app stored, so the retried download ended whole.
		byte[] file = Files.readAllBytes(update.getFileStreamPath("yiwifi-1.1.apk").toPath());
		String md5 = new JSONObject(prefs.getString("pref_last_update_meta", "")).getJSONObject("data").getString("fileMd5");
		assertEquals(md5, hex(MessageDigest.getInstance("MD5").digest(file)));
		assertEquals(3, count("download/yiwifi-1.1.apk"));
		assertTrue(update.isFinishing());

		// A file the server no longer has: after the retries its address goes to another app.
		String gone = "http://api.hotspot.example/download/yiwifi-1.0.apk";
		update = open(UpdateActivity.class, new Intent().putExtra("url", gone).putExtra("appName", "Yi WiFi"));
		Intent view = next(update);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(gone, view.getDataString());
		assertEquals(3, count("download/yiwifi-1.0.apk"));
		assertTrue(update.isFinishing());

		// Checked at most every 24 minutes.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(23));
		open(ConnectActivity.class, null);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		open(ConnectActivity.class, null);
		await(() -> count("client/updateCheck") == 2);
	}

	@Test
	public void aboutChecksOnDemandSaysWhenThereIsNothingNewerAndOffersTheNewVersion() throws Exception {
		AboutActivity about = open(AboutActivity.class, null);
		ListView rows = (ListView) about.findViewById(android.R.id.list);
		// Row 1 is the update check; nothing is published yet, so it must end in the failed-check
		// toast.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		awaitToast(about.getString(R.string.toast_check_update_failed));

		net.app.publish(25, "1.1", "修复若干问题");
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		ok(dialog("更新内容：\n修复若干问题"));
		Intent update = next(about);
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("http://api.hotspot.example/download/yiwifi-1.1.apk", update.getStringExtra("url"));
		assertEquals("96.0KB", update.getStringExtra("fileSize"));
	}

	@Test
	public void feedbackIsSentAndClosesTheScreenButTooShortIsRefused() throws Exception {
		FeedbackActivity feedback = open(FeedbackActivity.class, null);
		type(feedback, R.id.feedback_content, "不好用");
		shadowOf(feedback).clickMenuItem(R.id.menu_feedback_submit);
		awaitToast("稍微写点什么吧...");

		type(feedback, R.id.feedback_content, "连接CMCC以后经常掉线");
		type(feedback, R.id.feedback_contact, "qq 10001");
		shadowOf(feedback).clickMenuItem(R.id.menu_feedback_submit);
		awaitToast("反馈成功");
		assertTrue(feedback.isFinishing());
		Map<String, String> sent = new HashMap<String, String>();
		sent.put("clientId", prefs.getString("pref_client_id", ""));
		// No user is signed in on this registered device, so the request carries a null user id
		// beside the stored client id.
		sent.put("userId", null);
		sent.put("content", "连接CMCC以后经常掉线");
		sent.put("contactInfo", "qq 10001");
		// A one-entry list also proves the earlier, too-short text was never sent.
		assertEquals(Collections.singletonList(sent), net.app.feedback);

		// With the server out of reach the screen says so and stays open.
		feedback = open(FeedbackActivity.class, null);
		type(feedback, R.id.feedback_content, "连接CMCC以后经常掉线");
		// From here the backend no longer answers, so the submit gets the network-error toast.
		net.stop();
		shadowOf(feedback).clickMenuItem(R.id.menu_feedback_submit);
		awaitToast("网络错误，请检查网络设置后重试一次");
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void aPushedMessageIsAnsweredWithAReceiptAndItsPayloadKept() {
		host.app.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
				.putExtra("taskid", "task7").putExtra("messageid", "msg9").putExtra("payload", "新活动上线".getBytes()));
		host.idle();
		// The receiver must send a receipt built from the task id, the message id and 90001.
		assertTrue(PushManager.receipts.contains("task7/msg9/90001"));
		// The payload bytes are turned back into text and logged with a trailing newline.
		assertEquals("新活动上线\n", PushReceiver.payloadLog.toString());
	}

	/** The pages showing a banner image (3:1), not the square placeholder. */
	private static int loaded(ViewGroup banner) {
		// Counts children whose image is three times as wide as high: 300 by 100 counts, a 100 by
		// 100 placeholder does not.
		int n = 0;
		for (int i = 0; i < banner.getChildCount(); i++) {
			Bitmap image = ((BitmapDrawable) ((ImageView) banner.getChildAt(i)).getDrawable()).getBitmap();
			n += image.getWidth() == 3 * image.getHeight() ? 1 : 0;
		}
		return n;
	}

	// Counts exact matches of one request name, reading an array copy of the log while the app may
	// still add to it; the await conditions poll this.
	private int count(String call) {
		int n = 0;
		for (String c : net.app.calls.toArray(new String[0])) {
			n += c.equals(call) ? 1 : 0;
		}
		return n;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			// %02x gives each signed byte two lower-case hex digits: 10 gives 0a and -1 gives ff.
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}
}
