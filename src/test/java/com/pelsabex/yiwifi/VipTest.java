/*
 * Robolectric tests of buying phone and PC VIP products with Alipay or points, activating coupons,
 * sharing an invite link and binding a PC by a scanned code. The AppBackend users and orders
 * reached through net answer them. Each test signs in a user with signedIn(platform, points) and
 * reads that user's fields to check what the server holds. Screens started for a result are opened
 * on their own, and back() or scan() hands their result to the caller.
 */
package com.pelsabex.yiwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.mining.app.zxing.qrcode.MipcaActivityCapture;
import com.pelsabex.yiwifi.activity.BuyActivity;
import com.pelsabex.yiwifi.activity.CouponActivity;
import com.pelsabex.yiwifi.activity.InviteActivity;
import com.pelsabex.yiwifi.activity.PcSurfActivity;
import com.pelsabex.yiwifi.activity.UserActivity;
import com.pelsabex.yiwifi.activity.VipActivity;
import com.pelsabex.yiwifi.entity.VipProduct;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.AppBackend;

/** Buying a VIP, coupons, inviting friends and binding a PC. */
public class VipTest extends AppJobs {
	/**
	 * Five groups of four capital letters or digits joined by hyphens, such as
	 * AB12-CD34-EF56-GH78-JK90.
	 */
	private static final String CODE = "[A-Z0-9]{4}(-[A-Z0-9]{4}){4}";

	@Test
	public void theProductListsForPhoneAndPcAndPayingWithAlipayWhichComesBackUnpaid() throws Exception {
		AppBackend.User user = signedIn("QQ", 0);
		// vip_type 2 lists the PC products and 1 the phone ones, two rows each.
		BuyActivity pc = open(BuyActivity.class, new Intent().putExtra("vip_type", 2));
		await(() -> products(pc) == 2);
		assertEquals("电脑VIP年卡", product(pc, 1).name);

		BuyActivity phone = open(BuyActivity.class, new Intent().putExtra("vip_type", 1));
		await(() -> products(phone) == 2);
		assertEquals("手机VIP月卡", product(phone, 0).name);
		tapRow(phone, 0);
		// PayTask answers unpaid here, so one unpaid order is recorded for the user and the screen
		// stays open.
		phone.findViewById(R.id.buy_buy_button).performClick();
		awaitToast("支付失败");
		assertEquals(1, net.app.orders.size());
		assertEquals(user.id, net.app.orders.get(0).userId);
		assertFalse(net.app.orders.get(0).paid);
		assertFalse(phone.isFinishing());
	}

	@Test
	public void anOrderAlipayAnswersPaidClosesTheBuyScreenWithItsResult() throws Exception {
		signedIn("QQ", 0);
		BuyActivity phone = open(BuyActivity.class, new Intent().putExtra("vip_type", 1));
		await(() -> products(phone) == 2);
		tapRow(phone, 0);
		// PayTask's answer is static, so the finally block puts back the unpaid answer the other
		// tests count on.
		PayTask.setAnswerForTest("resultStatus={9000};memo={};result={}");
		try {
			phone.findViewById(R.id.buy_buy_button).performClick();
			await(() -> phone.isFinishing());
		} finally {
			PayTask.setAnswerForTest("resultStatus={6001};memo={not paid};result={}");
		}
		assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
	}

	@Test
	public void exchangingPointsExtendsTheVipAndTooFewPointsAreRefused() throws Exception {
		// 400 points minus the 300 the first phone product costs leaves the 100 checked below.
		AppBackend.User user = signedIn("QQ", 400);
		UserActivity page = open(UserActivity.class, new Intent());
		tapRow(page, 0);
		Intent buying = next(page);
		BuyActivity phone = open(BuyActivity.class, buying);
		await(() -> products(phone) == 2);
		tapRow(phone, 0);
		Button exchange = (Button) phone.findViewById(R.id.buy_exchange_button);
		assertEquals("消耗300金币兑换", exchange.getText().toString());
		exchange.performClick();
		ok(dialog("确认兑换？"));
		awaitToast("恭喜您，兑换成功!");
		assertEquals(100, user.remainScore);
		assertTrue(user.vip(1));
		// Hands the buy screen's result to the user page, which must then show the phone VIP row
		// and 100 points.
		back(page, buying, phone);
		await(() -> row(page, 0).title.equals(page.getString(R.string.user_mobile_vip)));
		assertEquals("100", text(page, R.id.points));

		BuyActivity pc = open(BuyActivity.class, new Intent().putExtra("vip_type", 2));
		await(() -> products(pc) == 2);
		// With 100 points left, the first PC product is out of reach, so its exchange button is
		// disabled.
		tapRow(pc, 0);
		exchange = (Button) pc.findViewById(R.id.buy_exchange_button);
		assertFalse(exchange.isEnabled());
		assertEquals("您还差360金币哦", exchange.getText().toString());
	}

	@Test
	public void aCouponActivatesOnlyWithAValidCodeAndTheUserPageFollows() throws Exception {
		signedIn("QQ", 0);
		net.app.addCoupon("VIP30DAYS", 0, 1, 30);
		UserActivity page = open(UserActivity.class, new Intent());
		tapRow(page, 2);
		Intent couponing = next(page);
		CouponActivity coupon = open(CouponActivity.class, couponing);
		Button submit = (Button) coupon.findViewById(R.id.coupon_submit);
		EditText code = (EditText) coupon.findViewById(R.id.coupon_input);
		assertFalse(submit.isEnabled());
		// This text has the letter O in place of zero: any text enables submit, but the server
		// rejects this code and submit is disabled again.
		code.setText("VIP3ODAYS");
		assertTrue(submit.isEnabled());
		submit.performClick();
		await(() -> text(coupon, R.id.coupon_hint).equals("激活失败：激活码无效"));
		assertFalse(submit.isEnabled());

		code.setText("VIP30DAYS");
		submit.performClick();
		await(() -> text(coupon, R.id.coupon_hint).equals("激活成功：手机VIP会员延长30天"));
		back(page, couponing, coupon);
		await(() -> row(page, 0).title.equals(page.getString(R.string.user_mobile_vip)));

		// Left while the server is out of reach: the network error comes after the screen is gone.
		ActivityController<CouponActivity> left = Robolectric.buildActivity(CouponActivity.class, couponing).setup();
		((EditText) left.get().findViewById(R.id.coupon_input)).setText("VIP30DAYS");
		net.stop();
		left.get().findViewById(R.id.coupon_submit).performClick();
		left.pause().stop().destroy();
		appCallsEnded();
	}

	@Test
	public void theInviteSharesTheLinkWithThePromoCodeAndTheCountFollowsAFriendUsingIt() throws Exception {
		AppBackend.User user = signedIn("QQ", 0);
		InviteActivity invite = open(InviteActivity.class, new Intent());
		assertEquals(user.promoCode, text(invite, R.id.promo_code));
		invite.findViewById(R.id.button_invite).performClick();
		host.idle();
		Map<String, Object> shared = OnekeyShare.shared.get(OnekeyShare.shared.size() - 1);
		// The shared link is the invite address ending in the promo code; the text is the filled
		// template followed by that link.
		String link = "http://share.example/invite/" + user.promoCode;
		assertEquals(link, shared.get("titleUrl"));
		assertEquals(invite.getString(R.string.share_invite_text_template, user.promoCode) + link, shared.get("text"));

		// A friend enters the code on their phone.
		AppProcess.start();
		signedIn("Wechat", 0);
		Activity coupon = open(CouponActivity.class, new Intent());
		((EditText) coupon.findViewById(R.id.coupon_input)).setText(user.promoCode);
		coupon.findViewById(R.id.coupon_submit).performClick();
		await(() -> text(coupon, R.id.coupon_hint).startsWith("激活成功"));

		// Back as the inviter, whose row 4 must now count one invited friend.
		AppProcess.start();
		signedIn(user);
		UserActivity page = open(UserActivity.class, new Intent());
		await(() -> "已邀请1个好友!".equals(row(page, 4).desc));
	}

	@Test
	public void theVipPageBindsAPcByItsCodeAndShowsEachRefusal() throws Exception {
		AppBackend.User user = signedIn("QQ", 0);
		VipActivity vip = open(VipActivity.class, new Intent());
		scan(vip, R.id.vip_button_pay, "yiwifi-pc:T1");
		await(() -> text(vip, R.id.text_result).equals("获取激活码失败，错误原因：非PC会员"));

		// Type 2 for 30 days, the same type number as the PC product list.
		net.app.extendVip(user, 2, 30);
		scan(vip, R.id.vip_button_pay, "yiwifi-pc:T1");
		await(() -> text(vip, R.id.text_result).matches(CODE));
		assertTrue(vip.findViewById(R.id.text_result_hint).isShown());
		// The backend records the terminal against the user, which makes the T2 scan below fail.
		assertEquals("T1", user.pcTerminal);

		scan(vip, R.id.vip_button_pay, "yiwifi-pc:T2");
		await(() -> text(vip, R.id.text_result).equals("获取激活码失败，错误原因：您已绑定过终端"));
		// Text without the yiwifi-pc: prefix is refused as an invalid request.
		scan(vip, R.id.vip_button_pay, "http://example.com/");
		await(() -> text(vip, R.id.text_result).equals("获取激活码失败，错误原因：非法请求"));
	}

	@Test
	public void thePcSurfScreenDoesTheSameJob() throws Exception {
		AppBackend.User user = signedIn("QQ", 0);
		net.app.extendVip(user, 2, 30);
		PcSurfActivity surf = open(PcSurfActivity.class, new Intent());
		scan(surf, R.id.btn_action, "yiwifi-pc:T1");
		await(() -> text(surf, R.id.code_text).matches(CODE));
		assertEquals("激活码获取成功！", text(surf, R.id.hint_text));
		scan(surf, R.id.btn_action, "yiwifi-pc:T2");
		await(() -> text(surf, R.id.hint_text).equals("获取激活码失败，错误原因：您已绑定过终端"));
	}

	/** Taps the button that starts the scanner, which sees that text; its answer goes back to the screen. */
	private void scan(Activity screen, int button, String seen) throws InterruptedException {
		// The screen must start MipcaActivityCapture. That activity is opened with the text in its
		// result extra, and the code and data it finishes with go back to the screen.
		screen.findViewById(button).performClick();
		Intent capture = next(screen);
		assertEquals(MipcaActivityCapture.class.getName(), capture.getComponent().getClassName());
		Activity scanner = open(MipcaActivityCapture.class, new Intent(capture).putExtra("result", seen));
		shadowOf(screen).receiveResult(capture, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		host.idle();
	}

	/** Back on a screen started for a result: its result, as it stood when it finished, goes to the caller. */
	private void back(Activity caller, Intent started, Activity screen) {
		// Presses back only if the screen has not finished itself, so a result it already set is
		// read as it stood. The caller gets it against the intent that started the screen.
		if (!screen.isFinishing()) {
			screen.onBackPressed();
		}
		int result = shadowOf(screen).getResultCode();
		shadowOf(caller).receiveResult(started, result, shadowOf(screen).getResultIntent());
		host.idle();
	}

	private static int products(Activity buy) {
		ListView list = (ListView) buy.findViewById(android.R.id.list);
		// Gives 0 while the list has no adapter, so the await conditions can poll before the
		// products arrive.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static VipProduct product(Activity buy, int row) {
		// Assumes the row exists and the adapter holds VipProduct items.
		return (VipProduct) ((ListView) buy.findViewById(android.R.id.list)).getAdapter().getItem(row);
	}
}
