package standin;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

/**
 * Stands in for an agent of the chat service at the agent's desk: a Smack client signed in to the
 * service's XMPP server (stubs/prosody). It keeps the chat messages customers send it, confirms
 * one that reached it with a delivery receipt, writes to a customer, tells a customer it is online
 * or offline, and pings a customer's connection.
 */
public final class ChatAgent {
	private final XMPPTCPConnection connection;
	private final List<Message> messages = new ArrayList<Message>();

	public ChatAgent(String host, int port, String domain) {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setRosterLoadedAtLogin(false);
		connection = new XMPPTCPConnection(config);
	}

	public void login(String user, String password) throws Exception {
		connection.connect();
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				synchronized (messages) {
					messages.add((Message) packet);
				}
			}
		}, new PacketTypeFilter(Message.class));
		connection.login(user, password, "desk");
	}

	/** The receipt the customer's message asked for. */
	public void confirm(Message message) throws Exception {
		Message receipt = new Message(message.getFrom(), Message.Type.normal);
		receipt.addExtension(new DeliveryReceipt(message.getPacketID()));
		connection.sendPacket(receipt);
	}

	/** The chat messages with a body that came so far. */
	public List<Message> messages() {
		List<Message> chat = new ArrayList<Message>();
		synchronized (messages) {
			for (Message message : messages) {
				if (message.getBody() != null && message.getType() == Message.Type.chat)
					chat.add(message);
			}
		}
		return chat;
	}

	public void send(String to, String body) throws Exception {
		Message message = new Message(to, Message.Type.chat);
		message.setBody(body);
		connection.sendPacket(message);
	}

	/** Directed presence: the customer sees the agent online or offline. */
	public void presence(String to, boolean online) throws Exception {
		Presence presence = new Presence(online ? Presence.Type.available : Presence.Type.unavailable);
		presence.setTo(to);
		connection.sendPacket(presence);
	}

	/** True when the connection at this full JID answers a ping. */
	public boolean ping(String jid) throws Exception {
		return PingManager.getInstanceFor(connection).ping(jid, 2000);
	}

	public void disconnect() {
		try {
			connection.disconnect();
		} catch (Exception e) {
			// already gone
		}
	}
}
