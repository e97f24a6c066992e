/*
 * Drives the customer's chat screen end to end against an agent account on an XMPP server. Each
 * test gets a fresh ChatHost: the IM side starts, agent "agent1" (shown as "Ann") is registered,
 * and the host is closed afterwards. A test opens a connected chat, types into the input and
 * clicks send as a user would, then reads the agent's received stanzas, whose JSON body holds a
 * "type" and a "data" object. The agent answers with receipts, messages or presence, and the test
 * waits on the rows, their marks and the message store.
 */
package cn.udesk.saas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.udesk.saas.sdk.activity.UDIMActivity;
import cn.udesk.saas.sdk.db.MessageDbManager;
import cn.udesk.saas.sdk.model.CommodityItem;

import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ChatAgent;

/**
 * Chat messages between the customer and an agent over XMPP (prosody), end to end. The SDK's
 * clock is Robolectric's (its package instrumented), so a test can let a minute pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.udesk.")
public class ChatXmppTest {
	/**
	 * The customer's bare JID; the agent sees the SDK's stanzas come from its "/android" resource.
	 */
	private static final String CUSTOMER = "customer1@localhost";
	private ChatHost host;
	private ChatAgent agent;

	@Before
	public void startTheHost() throws Exception {
		// A new host for every test, so no connection or stored message carries over from the one
		// before.
		host = new ChatHost();
		// IM is started before the agent is made, in this order.
		host.startIm();
		agent = host.agent("agent1", "Ann");
	}

	@After
	public void stopTheHost() throws Exception {
		// Runs after every test, also after a failing one.
		host.close();
	}

	/**
	 * The payload of a chat stanza; org.json throws if the body is not JSON or has no "data"
	 * object.
	 */
	private static JSONObject data(Message message) throws Exception {
		return new JSONObject(message.getBody()).getJSONObject("data");
	}

	/**
	 * The same path as a user's tap: fill the input box, then click send.
	 */
	private void send(Activity chat, String text) {
		((TextView) host.view(chat, "udesk_bottom_input")).setText(text);
		host.view(chat, "udesk_bottom_send").performClick();
	}

	/**
	 * The chat row whose message content equals content, or null when there is none.
	 */
	private View row(Activity chat, String content) {
		return host.row(chat, m -> content.equals(m.content));
	}

	/**
	 * False both when the row is missing and when the mark is hidden, so a wait on "not sending"
	 * also holds once the row shows neither mark.
	 */
	private boolean shows(Activity chat, String content, String mark) {
		View row = row(chat, content);
		return row != null && host.view(row, mark).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aTextGoesToTheAgentAndItsReceiptMarksItSent() throws Exception {
		UDIMActivity chat = host.connectedChat(agent, null);
		// Three spaces count as empty: no message goes out, and the toast says so.
		send(chat, "   ");
		assertEquals(host.string("udesk_send_message_empty"), ShadowToast.getTextOfLatestToast());
		send(chat, "你好，我想退货");
		// The sending mark is up straight after the click, before any receipt.
		assertTrue(shows(chat, "你好，我想退货", "udesk_msg_sending"));
		Message got = host.received(agent, 1).get(0);
		assertEquals("message", new JSONObject(got.getBody()).getString("type"));
		assertEquals("你好，我想退货", data(got).getString("content"));
		assertEquals(CUSTOMER + "/android", got.getFrom());
		// The receipt the agent sends back for this stanza.
		agent.confirm(got);
		// The receipt is handled off the test thread, so the test polls until the sending mark is
		// gone.
		host.await(() -> !shows(chat, "你好，我想退货", "udesk_msg_sending"));
		assertFalse(shows(chat, "你好，我想退货", "udesk_msg_resend"));
		// stored, sent
		host.await(() -> MessageDbManager.getInstance().getMessages(0, 10).stream()
				.anyMatch(m -> "你好，我想退货".equals(m.content) && m.sendState == 1));
	}

	@Test
	public void theAgentsMessagesAndPresenceReachTheScreen() throws Exception {
		UDIMActivity chat = host.connectedChat(agent, null);
		// A raw body of the same shape the SDK sends: type "message" with data.content.
		agent.send(CUSTOMER, "{\"type\":\"message\",\"data\":{\"content\":\"您好，请问有什么可以帮您？\"}}");
		host.await(() -> row(chat, "您好，请问有什么可以帮您？") != null);
		View row = row(chat, "您好，请问有什么可以帮您？");
		assertEquals("您好，请问有什么可以帮您？", ((TextView) host.view(row, "udesk_tv_msg")).getText().toString());
		// The agent's message is stored with msgState 2, while a sent one is checked by sendState
		// 1.
		assertTrue(MessageDbManager.getInstance().getMessages(0, 10).stream()
				.anyMatch(m -> "您好，请问有什么可以帮您？".equals(m.content) && m.msgState == 2));

		TextView state = host.view(chat, "udesk_agent_state");
		View banner = host.view(chat, "udesk_change_status_info");
		// Agent goes offline: the state label changes, the banner shows, and sending is refused
		// with a toast.
		agent.presence(CUSTOMER, false);
		host.await(() -> state.getText().toString().equals(host.string("udesk_label_customer_offline")));
		assertEquals(View.VISIBLE, banner.getVisibility());
		send(chat, "在吗？");
		assertEquals(host.string("udesk_agent_offline_no_send"), ShadowToast.getTextOfLatestToast());
		agent.presence(CUSTOMER, true);
		// Back online, the label is filled in with the agent's display name, "Ann", given when the
		// agent was made.
		host.await(() -> state.getText().toString().equals(host.string("udesk_label_customer_online", "Ann")));
	}

	@Test
	public void aMessageWithoutReceiptFailsAndIsSentAgainFromItsRow() throws Exception {
		UDIMActivity chat = host.connectedChat(agent, null);
		send(chat, "订单 12345 到哪了？");
		Message first = host.received(agent, 1).get(0);
		// no receipt comes; a minute later the message has failed
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		host.await(() -> shows(chat, "订单 12345 到哪了？", "udesk_msg_resend"));
		host.view(row(chat, "订单 12345 到哪了？"), "udesk_msg_resend").performClick();
		// Clicking the resend mark opens a confirmation popup; the test reads its text and presses
		// its positive button.
		PopupWindow retry = shadowOf(host.app).getLatestPopupWindow();
		assertEquals(host.string("udesk_msg_retry"),
				((TextView) host.view(retry.getContentView(), "udesk_confirm_pop_content")).getText().toString());
		host.view(retry.getContentView(), "udesk_confirm_pop_positive").performClick();
		assertTrue(shows(chat, "订单 12345 到哪了？", "udesk_msg_sending"));
		Message again = host.received(agent, 2).get(1);
		// The resend reuses the first stanza's packet ID, so the receipt for it settles the same
		// row.
		assertEquals(first.getPacketID(), again.getPacketID());
		assertEquals("订单 12345 到哪了？", data(again).getString("content"));
		agent.confirm(again);
		host.await(() -> !shows(chat, "订单 12345 到哪了？", "udesk_msg_sending"));
		assertFalse(shows(chat, "订单 12345 到哪了？", "udesk_msg_resend"));
	}

	@Test
	public void theCommodityCardIsSentOnceAndATapSendsItsLink() throws Exception {
		Bundle commodity = new Bundle();
		commodity.putString("commodity_title", "跑步鞋");
		commodity.putString("commodity_subtitle", "¥299");
		commodity.putString("commodity_thumbnail_url", "");
		commodity.putString("commodity_url", "http://shop.example/item/42");
		UdeskConversationArgs args = new UdeskConversationArgs();
		args.setCommodity(commodity);
		UDIMActivity chat = host.connectedChat(agent, args);
		// Opening the chat with a commodity sends a "product" card first, before anything is
		// typed.
		JSONObject card = new JSONObject(host.received(agent, 1).get(0).getBody());
		assertEquals("product", card.getString("type"));
		assertEquals("跑步鞋", card.getJSONObject("data").getString("title"));
		assertEquals("http://shop.example/item/42", card.getJSONObject("data").getString("url"));
		// The subtitle travels as product_params.detail.
		assertEquals("¥299", card.getJSONObject("data").getJSONObject("product_params").getString("detail"));

		// Tapping the card's row sends its URL as a plain text message, the agent's second stanza.
		host.tap(chat, host.row(chat, m -> m instanceof CommodityItem));
		Message link = host.received(agent, 2).get(1);
		assertEquals("http://shop.example/item/42", data(link).getString("content"));
	}

	@Test
	public void leavingTheScreenClosesTheConnection() throws Exception {
		UDIMActivity chat = host.connectedChat(agent, null);
		// Back finishes the screen; the test then waits until the customer's resource no longer
		// answers the agent.
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
		host.await(() -> !ChatHost.answers(agent, CUSTOMER + "/android"));
	}
}
