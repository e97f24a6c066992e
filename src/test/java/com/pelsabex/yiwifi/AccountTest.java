/*
 * Tests sign-in and the user page on AppJobs' fresh app process, with net.app holding users and
 * recording backend calls. Sign-in taps a LoginActivity button, with Platform's test switch
 * cancelling one attempt, and userPageOpened checks the started UserActivity and the saved id and
 * token. The other tests start from a user signedIn saved beforehand and open UserActivity
 * directly to check rows, points, the daily check-in and logout.
 */
package com.pelsabex.yiwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import com.pelsabex.yiwifi.activity.LoginActivity;
import com.pelsabex.yiwifi.activity.UserActivity;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.util.WifiConnector;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppBackend;

/** Signing in, and the user page. */
public class AccountTest extends AppJobs {

	@Test
	public void signingInWithQqOrWechatLogsInAndOpensTheUserPageButACancelledSignInDoesNot() throws Exception {
		registered();
		// The switch is cleared right after the tap, so the later sign-ins in this test go
		// through.
		Platform.setCancelSignInForTest(true);
		LoginActivity login = signIn(R.id.qq_login_button);
		Platform.setCancelSignInForTest(false);
		awaitToast(login.getString(R.string.auth_cancel));
		assertFalse(CurrentUser.getCurrentUser(host.app).isValid());
		// A cancelled sign-in must not reach the backend at all: no user/login call is recorded.
		assertFalse(net.app.calls.contains("user/login"));

		login = signIn(R.id.qq_login_button);
		PlatformDb qq = ShareSDK.getPlatform(host.app, "QQ").getDb();
		// The QQ avatar URL is built from the platform's user id, while the Wechat case below
		// expects the icon its db holds.
		AppBackend.User user = userPageOpened(login, "http://avatar.example/qq/" + qq.getUserId() + ".png");
		assertEquals(qq.getUserId(), user.openid);
		assertEquals(qq.getUserName(), user.nickname);

		login = signIn(R.id.wechat_login_button);
		PlatformDb wechat = ShareSDK.getPlatform(host.app, "Wechat").getDb();
		user = userPageOpened(login, wechat.getUserIcon());
		assertEquals("Wechat", user.platform);
		assertEquals(wechat.get("unionid"), user.unionid);
	}

	@Test
	public void theUserPageShowsTheVipsPointsAvatarAndIdAndOpensTheOfferWall() throws Exception {
		AppBackend.User user = signedIn("QQ", 120);
		net.app.extendVip(user, 1, 30);
		// Setting bindMac to this device's MAC, as WifiConnector reads it, is what the bound
		// subtitle of row 0 below depends on.
		user.bindMac = new WifiConnector(host.app).getMacAddress();
		net.app.extendVip(user, 2, 365);
		UserActivity page = userPage("http://avatar.example/qq/" + user.openid + ".png");
		final ImageView avatar = (ImageView) page.findViewById(R.id.thumbnail);
		// Rows and avatar load asynchronously; waiting for row 1's title and a bitmap 64 pixels
		// wide means both have arrived before the assertions.
		await(() -> row(page, 1).title.equals(page.getString(R.string.user_pc_vip))
				&& avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
		assertEquals(page.getString(R.string.user_mobile_vip), row(page, 0).title);
		assertEquals("已绑定本机", row(page, 0).subTitle);
		// vipUntil maps the number passed to extendVip to an end time in milliseconds, which day()
		// formats as the page shows it.
		assertEquals("有效期至" + day(user.vipUntil.get(1)), row(page, 0).desc);
		assertEquals("有效期至" + day(user.vipUntil.get(2)), row(page, 1).desc);
		assertEquals("120", text(page, R.id.points));
		page.findViewById(R.id.nickname).performClick();
		assertEquals("用户ID：" + user.shortId, text(page, R.id.nickname));

		tapRow(page, 3);
		AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wall.isShowing());
		assertEquals("No offers here for user " + user.id, shadowOf(wall).getMessage().toString());
	}

	@Test
	public void theDailyCheckInAddsPointsOnceADay() throws Exception {
		AppBackend.User user = signedIn("QQ", 120);
		UserActivity page = userPage(null);
		Button checkIn = (Button) page.findViewById(R.id.button_checkin);
		checkIn.performClick();
		awaitToast("签到成功，Yi WiFi送您10个金币啦");
		// The backend's user went from 120 to 130 with the one check-in.
		assertEquals(130, user.remainScore);
		assertFalse(checkIn.isEnabled());
		assertEquals(page.getString(R.string.checkedin_today), checkIn.getText().toString());

		// Again the same day, from a device that does not know of the first.
		prefs.putLong("pref_last_checkin_timestamp", 0);
		// With the saved check-in time zeroed, the page offers the check-in again, but the backend
		// refuses a second one that day: the score stays 130 and the button ends disabled.
		page = userPage(null);
		page.findViewById(R.id.button_checkin).performClick();
		awaitToast(page.getString(R.string.got_daily_info_failed));
		assertEquals(130, user.remainScore);
		assertFalse(page.findViewById(R.id.button_checkin).isEnabled());
	}

	@Test
	public void loggingOutAsksFirstThenLogsOutAndClosesTheUserPage() throws Exception {
		signedIn("QQ", 120);
		UserActivity page = userPage(null);
		shadowOf(page).clickMenuItem(R.id.action_logout);
		// The logout menu item only opens a confirmation; user/logout is called and the saved user
		// cleared after its OK is tapped.
		ok(dialog(page.getString(R.string.user_logout_dialog_text)));
		await(() -> net.app.calls.contains("user/logout"));
		assertFalse(CurrentUser.getCurrentUser(host.app).isValid());
		assertEquals("", prefs.getString("pref_logined_user", ""));
		assertTrue(page.isFinishing());
	}

	private UserActivity userPage(String icon) {
		return open(UserActivity.class, new Intent().putExtra("com.pelsabex.yiwifi.extra_user_icon_url", icon));
	}

	static String day(long time) {
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(time));
	}

	private LoginActivity signIn(int button) {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("com.pelsabex.yiwifi.extra_source_id", 0));
		login.findViewById(button).performClick();
		host.idle();
		return login;
	}

	/** Checks that the sign-in logged in at the backend and in the app, and opened the user page. */
	private AppBackend.User userPageOpened(LoginActivity login, String icon) throws Exception {
		Intent page = next(login);
		assertEquals(UserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(icon, page.getStringExtra("com.pelsabex.yiwifi.extra_user_icon_url"));
		assertTrue(login.isFinishing());
		String id = CurrentUser.getCurrentUser(host.app).getUserId();
		// The saved user id must also sit in pref_app_current_user_id, and the saved token must
		// equal the backend user's.
		assertEquals(id, prefs.getString("pref_app_current_user_id", ""));
		AppBackend.User user = net.app.user(id);
		assertEquals(user.token, CurrentUser.getCurrentUser(host.app).getToken());
		return user;
	}
}
