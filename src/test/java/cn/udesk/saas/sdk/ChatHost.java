package cn.udesk.saas.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.udesk.event.UdeskEventBus;
import cn.udesk.saas.sdk.activity.UDIMActivity;
import cn.udesk.saas.sdk.activity.UdeskCustomerInfo;
import cn.udesk.saas.sdk.db.MessageDbManager;
import cn.udesk.saas.sdk.model.ChatMessage;
import cn.udesk.saas.sdk.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.jivesoftware.smack.packet.Message;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ChatAgent;
import standin.ChatServer;

/**
 * The host app's part for the chat SDK under Robolectric: a new process (the SDK's singletons
 * empty) on a device with its storage mounted, the chat service's stand-in started and the SDK
 * pointed at it with the customer's nick name, and the SDK's screens started by intent as a host
 * app starts them; for the XMPP jobs, the service's XMPP server and its agents.
 */
public final class ChatHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final ChatServer server = new ChatServer();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ChatAgent> agents = new ArrayList<ChatAgent>();
	private static final String PROSODY = "stubs/prosody/prosody.cfg.lua";
	private static final int IM_PORT = 15222;

	/**
	 * The SDK's singletons are reset by reflection before anything reads them, so no state carries
	 * over from an earlier test. The domain and nick name are set only after the reset, which
	 * would otherwise discard them.
	 */
	public ChatHost() throws Exception {
		set(UdeskSetting.class, "instance", new UdeskSetting());
		set(UdeskCustomerInfo.class, "instance", new UdeskCustomerInfo());
		set(UdeskEventBus.class, "instance", new UdeskEventBus());
		set(MessageDbManager.class, "instance", new MessageDbManager());
		set(NetworkUtils.class, "uploadedCustomer", null);
		// Set before any screen opens, so the SDK finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.start(0);
		UdeskSetting.getInstance().setDomain(server.domain());
		UdeskCustomerInfo.getInstance().setNickName("小明");
	}

	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The chat service's XMPP server: prosody with its config in stubs/, started here unless it
	 * already listens (and stopped when the run ends). The customers' accounts go to it.
	 */
	public void startIm() throws Exception {
		// A server that already listens is reused. One started here is destroyed by a shutdown
		// hook when the JVM exits.
		if (!imListening()) {
			new File("target/prosody").mkdirs();
			final Process prosody = new ProcessBuilder("prosody", "--config", PROSODY).redirectErrorStream(true)
					.redirectOutput(new File("target/prosody/prosody.out")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
			// Polls at most 100 times, 100 ms apart, so about 10 s. The method goes on whether or
			// not the server came up.
			for (int i = 0; i < 100 && !imListening(); i++)
				Thread.sleep(100);
		}
		server.setIm("127.0.0.1", IM_PORT, "localhost");
		server.setImAccounts(ChatHost::addImAccount);
	}

	private static boolean imListening() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", IM_PORT), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void addImAccount(String user, String password) throws IOException {
		try {
			// A non-zero exit of prosodyctl, or an interrupt while waiting for it, becomes an
			// IOException.
			if (new ProcessBuilder("prosodyctl", "--config", PROSODY, "register", user, "localhost", password).inheritIO()
					.start().waitFor() != 0)
				throw new IOException("prosodyctl register " + user);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** An agent signed in at the desk and online at the chat service. */
	public ChatAgent agent(String user, String nick) throws Exception {
		addImAccount(user, "desk-" + user);
		ChatAgent agent = new ChatAgent("127.0.0.1", IM_PORT, "localhost");
		agents.add(agent);
		agent.login(user, "desk-" + user);
		server.setAgent(user + "@localhost", nick, true);
		return agent;
	}

	/** True when the connection at the full JID answers the agent's ping. */
	public static boolean answers(ChatAgent agent, String jid) {
		try {
			// Any failure counts as no answer, so await keeps polling instead of throwing.
			return agent.ping(jid);
		} catch (Exception e) {
			return false;
		}
	}

	/** The chat, opened once the agent is assigned and the customer's connection is up. */
	public UDIMActivity connectedChat(ChatAgent agent, UdeskConversationArgs args) throws Exception {
		UDIMActivity chat = openChat(args);
		// The first customer's full JID. The chat counts as connected once that connection answers
		// a ping.
		await(() -> answers(agent, "customer1@localhost/android"));
		return chat;
	}

	/** The agent's first count chat messages, once they came. */
	public List<Message> received(ChatAgent agent, int count) throws Exception {
		await(() -> agent.messages().size() >= count);
		// At least count is awaited, then exactly count is asserted, so an extra message fails the
		// test.
		assertEquals(count, agent.messages().size());
		return agent.messages();
	}

	/** The row on screen of the first message that matches, or null. */
	public View row(Activity chat, Predicate<ChatMessage> which) {
		ListView list = view(chat, "udesk_conversation");
		// Idled first so the rows reflect the latest adapter data. Only rows on screen are
		// searched: child k shows item firstVisible + k.
		shadowOf(Looper.getMainLooper()).idle();
		for (int k = 0; k < list.getChildCount(); k++) {
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + k);
			if (item instanceof ChatMessage && which.test((ChatMessage) item))
				return list.getChildAt(k);
		}
		return null;
	}

	/** Messages of an earlier conversation, as the SDK stored them. */
	public void stored(int msgState, String... contents) {
		MessageDbManager.getInstance().init(app);
		for (String content : contents) {
			ChatMessage message = new ChatMessage();
			message.msgState = msgState;
			message.content = content;
			message.filePath = content;
			// filePath and sendId are set to content too, so one string serves both text and file
			// messages.
			message.sendState = 1;
			message.sendId = content;
			MessageDbManager.getInstance().insertMessage(message);
		}
	}

	/** A tap on a row of the chat. */
	public void tap(Activity chat, View row) {
		ListView list = view(chat, "udesk_conversation");
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Opens the chat screen with these args (null: none). */
	public UDIMActivity openChat(UdeskConversationArgs args) {
		Intent intent = new Intent(app, UDIMActivity.class);
		if (args != null) {
			Bundle data = new Bundle();
			// The args go in a Bundle under "tag_data", which in turn sits in the intent's extra
			// of the same name.
			data.putParcelable("tag_data", args);
			intent.putExtra("tag_data", data);
		}
		return start(UDIMActivity.class, intent);
	}

	/** Starts an SDK screen from an intent, e.g. one that another screen started. */
	public <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the screen through create, start and resume. The controller is kept so
		// close() can destroy the screen.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** The user leaves the screen with the back key, and the system destroys it. */
	public void leave(Activity screen) {
		screen.onBackPressed();
		// Only a screen that was started through start() is destroyed here.
		for (ActivityController<?> controller : screens) {
			if (controller.get() == screen)
				controller.pause().stop().destroy();
		}
	}

	/** Leaves every screen still open, signs the agents out and stops the stand-in. */
	public void close() throws Exception {
		if (!agents.isEmpty()) {
			// the chats are left as a user leaves them, so their connections close
			for (ActivityController<?> screen : screens) {
				if (!screen.get().isFinishing())
					screen.get().onBackPressed();
			}
			// The first agent pings while still signed in. Agents disconnect only after this,
			// since a signed-out agent can no longer ping.
			await(() -> server.customers().stream().noneMatch(c -> answers(agents.get(0), c.imUserName + "@localhost/android")));
		}
		for (ActivityController<?> screen : screens) {
			// Screens that leave() already destroyed are skipped.
			if (!screen.get().isDestroyed())
				screen.pause().stop().destroy();
		}
		for (ChatAgent agent : agents)
			agent.disconnect();
		server.stop();
	}

	/** Runs the main thread's queue until the condition holds; fails after 10 s. */
	public void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s. Each round runs the main looper, so posted work
		// and callbacks happen.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One last idle and check, so a condition met during the final sleep still passes.
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean())
			throw new AssertionError("not so after 10 s");
	}

	/** The view of the screen (or under the view) with this resource name. */
	public <V extends View> V view(Activity screen, String name) {
		return view(screen.getWindow().getDecorView(), name);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V view(View root, String name) {
		// The cast is unchecked: a view of another type fails only where the caller uses it.
		return (V) root.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
	}

	public String string(String name, Object... args) {
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()), args);
	}
}
