package cn.udesk.saas.sdk.xmpp;

import android.os.Handler;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONObject;

import cn.udesk.saas.sdk.UdeskConstants;
import cn.udesk.saas.sdk.activity.UdeskCustomerInfo;
import cn.udesk.saas.sdk.model.ChatMessage;

/**
 * The conversation with the assigned agent over XMPP. The thread signs in with the customer's IM
 * account and then delivers to the UI handler: the connection (HANDLE_CONNECTED), receipts of sent
 * messages (HANDLE_STATE, obj the message id, arg1 1), the agent's messages (HANDLE_MESSAGE, obj a
 * ChatMessage) and the agent's presence (HANDLE_PRESENCE, arg1 1 online, 0 offline). A message
 * body is JSON: {"type":"message"|"image"|"audio", "data":{"content":..,"duration":..}}; a
 * commodity is sent as the caller built it.
 */
public class XmppThread extends Thread {
	public static final int HANDLE_STATE = 10004;
	public static final int HANDLE_CONNECTED = 10005;
	public static final int HANDLE_MESSAGE = 10006;
	public static final int HANDLE_PRESENCE = 10007;
	private static final String TAG = "XmppThread";

	private final Handler mUiHandler;
	private final String mAgentJid;
	private XMPPTCPConnection mConnection;
	/**
	 * Set once by close() and read under the lock on this, so a close during run() ends the
	 * connection.
	 */
	private boolean mClosed;

	public XmppThread(Handler uiHandler, String agentJid) {
		super("udesk-xmpp");
		mUiHandler = uiHandler;
		mAgentJid = agentJid;
	}

	@Override
	public void run() {
		UdeskCustomerInfo info = UdeskCustomerInfo.getInstance();
		ConnectionConfiguration config = new ConnectionConfiguration(info.getImServer(), info.getImPort(), info.getImDomain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setRosterLoadedAtLogin(false);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		// close() may run before the connection exists; checking under the same lock means either
		// close sees the connection or run returns.
		synchronized (this) {
			if (mClosed)
				return;
			mConnection = connection;
		}
		try {
			connection.connect();
			// Auto receipts answer the agent's requests; the listener reports receipts for our
			// messages by packet id, which sendMessage sets to the caller's id.
			DeliveryReceiptManager receiptManager = DeliveryReceiptManager.getInstanceFor(connection);
			receiptManager.enableAutoReceipts();
			receiptManager.addReceiptReceivedListener(new ReceiptReceivedListener() {
				@Override
				public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
					mUiHandler.obtainMessage(HANDLE_STATE, 1, 0, receiptId).sendToTarget();
				}
			});
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// Packets from anyone but the agent are dropped, including presence of other
					// contacts.
					if (!isFromAgent(packet.getFrom()))
						return;
					if (packet instanceof Presence) {
						int online = ((Presence) packet).isAvailable() ? 1 : 0;
						mUiHandler.obtainMessage(HANDLE_PRESENCE, online, 0).sendToTarget();
					} else if (((Message) packet).getBody() != null) {
						ChatMessage message = parseMessage((Message) packet);
						if (message != null)
							mUiHandler.obtainMessage(HANDLE_MESSAGE, message).sendToTarget();
					}
				}
			}, new OrFilter(new PacketTypeFilter(Message.class), new PacketTypeFilter(Presence.class)));
			connection.login(info.getImUserName(), info.getImPassword(), "android");
			// Closed while signing in: the connection ends here.
			synchronized (this) {
				if (mClosed) {
					connection.disconnect();
					return;
				}
			}
			mUiHandler.sendEmptyMessage(HANDLE_CONNECTED);
		} catch (Exception e) {
			// Messages sent meanwhile fail when their sending records time out.
			Log.e(TAG, "connect", e);
		}
	}

	// The agent may write from any of its resources.
	private boolean isFromAgent(String from) {
		// For example, agent a@b matches a@b and a@b/web, but not a@bc.
		return from != null && (from.equals(mAgentJid) || from.startsWith(mAgentJid + "/"));
	}

	private ChatMessage parseMessage(Message packet) {
		try {
			JSONObject json = new JSONObject(packet.getBody());
			String type = json.getString("type");
			JSONObject data = json.getJSONObject("data");
			ChatMessage message = new ChatMessage();
			// The codes match sendMessage: 2 text, 4 image, 0x10 voice; an unknown type gives null
			// and nothing is delivered.
			if ("message".equals(type)) {
				message.msgState = 2;
			} else if ("image".equals(type)) {
				message.msgState = 4;
			} else if ("audio".equals(type)) {
				message.msgState = 0x10;
			} else {
				return null;
			}
			message.content = data.getString("content");
			// optInt gives 0 when duration is absent, as for text.
			message.duration = data.optInt("duration");
			message.sendId = packet.getPacketID();
			message.sendState = 1;
			return message;
		} catch (Exception e) {
			// Malformed JSON, or a missing type, data or content, drops the message.
			Log.e(TAG, "parseMessage " + packet.getBody(), e);
			return null;
		}
	}

	/**
	 * Sends to the agent with a receipt request; id is the packet id the receipt names. msgState
	 * picks the type: 2 text, 4 image, 0x10 voice.
	 */
	public void sendMessage(int msgState, String content, String id, boolean isCommodity, int duration) {
		XMPPTCPConnection connection;
		// Null before run() has stored it or after close(); sendPacket then throws and the catch
		// below logs it.
		synchronized (this) {
			connection = mConnection;
		}
		try {
			String body;
			if (isCommodity) {
				body = content;
			} else {
				JSONObject data = new JSONObject();
				data.put("content", content);
				data.put("duration", duration);
				JSONObject json = new JSONObject();
				// The image bit is tested first: 0x14 gives image, 0x10 audio, 2 message.
				json.put("type", (msgState & 4) == 4 ? "image" : (msgState & 0x10) == 0x10 ? "audio" : "message");
				json.put("data", data);
				body = json.toString();
			}
			Message message = new Message(mAgentJid, Message.Type.chat);
			// The caller's id becomes the packet id, so the HANDLE_STATE receipt names this
			// message.
			message.setPacketID(id);
			message.setBody(body);
			DeliveryReceiptManager.addDeliveryReceiptRequest(message);
			if (UdeskConstants.isDebugMode) {
				Log.w(TAG, "send " + id + " " + body);
			}
			connection.sendPacket(message);
		} catch (Exception e) {
			// Not yet (or no longer) connected: the sending record times the message out.
			Log.e(TAG, "sendMessage " + id, e);
		}
	}

	public void close() {
		XMPPTCPConnection connection;
		// With mClosed set under the lock, run() neither stores nor keeps a connection after this.
		synchronized (this) {
			connection = mConnection;
			mConnection = null;
			mClosed = true;
		}
		if (connection != null) {
			try {
				// Disconnect runs outside the lock so it does not hold up run() or sendMessage.
				connection.disconnect();
			} catch (Exception e) {
				Log.e(TAG, "close", e);
			}
		}
	}
}
