package com.pelsabex.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.receiver.ReceiverFactory;
import com.pelsabex.android.sdk.service.PelsaBexService;
import com.pelsabex.android.sdk.service.SdkProvider;
import com.pelsabex.android.sdk.service.WifiSdk;
import com.pelsabex.android.sdk.service.account.PortalBase;
import com.pelsabex.android.sdk.service.account.RequestQueue;
import com.pelsabex.android.sdk.service.account.WifiAccountService;
import com.pelsabex.android.sdk.ui.PelsaBexWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part for the SDK under Robolectric: a fresh process on a device with its data on,
 * the service the system would create and bind, the startService calls it would deliver, system
 * broadcasts as it delivers them, joining a Wi-Fi network, what the threads throw uncaught, and
 * the end of the process.
 */
public final class SdkHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final PelsaBexService service;
	/** What the process's threads threw uncaught: on a device, each of these ends the process. */
	public final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
	/**
	 * Kept so that end() can put back the handler that was in place before this host took over.
	 */
	private final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
	private boolean ended;

	public SdkHost() throws Exception {
		// Installed before anything else, so throws on threads the SDK starts during setup are
		// also recorded.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			crashes.add(e);
			e.printStackTrace();
		});
		// A new process starts with none of the SDK's singletons.
		reset(WiFiWorker.class, "instance");
		reset(AppState.class, "instance");
		reset(SessionStore.class, "sSessionStore");
		reset(SdkProvider.class, "instance");
		reset(RequestQueue.class, "instance");
		reset(PortalBase.class, "store");
		reset(PortalBase.class, "appContext");
		reset(PelsaBexWebView.class, "sInstance");
		((Map<?, ?>) field(ReceiverFactory.class, "receiverCache").get(null)).clear();
		// Background data and mobile data are on, as on a real device with a SIM, HIPRI included.
		shadowOf(connectivity()).setBackgroundDataSetting(true);
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE_HIPRI, 0, true, NetworkInfo.State.CONNECTED));
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
		shadowOf(phone).setTelephonyManagerForSubscriptionId(1, phone);
		shadowOf(phone).setDataEnabled(true);
		// One service per host. Every bindService for this component is answered with this
		// instance's binder, so the tests and the SDK see the same service.
		service = Robolectric.buildService(PelsaBexService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, PelsaBexService.class), service.onBind(null));
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * The field must be static: Field.set with a null target on an instance field throws
	 * NullPointerException.
	 */
	private static void reset(Class<?> owner, String name) throws Exception {
		field(owner, name).set(null, null);
	}

	/** The process ends, once: the service is destroyed, and the SDK's timers and delayed tasks end with it. */
	public void end() throws Exception {
		// Subclass teardowns call end() even when a test has already called it, so the second call
		// does nothing.
		if (ended) {
			return;
		}
		ended = true;
		// Restored first, so anything thrown from here on goes to the handler the process had
		// before.
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
		service.onDestroy();
		// Every value is expected to be an AsyncTask; any other type makes the cast throw
		// ClassCastException. cancel(true) also interrupts a task that is running.
		for (Object task : AppState.getInstance(app).scheduledTasks.values()) {
			((AsyncTask<?, ?, ?>) task).cancel(true);
		}
		WifiSdk sdk = SdkProvider.getInstance(app);
		sdk.stopNetworkMonitor();
		((WifiAccountService) field(WifiSdk.class, "accountService").get(sdk)).stopHeartbeat();
	}

	/** The SDK's WebView, once it has made one. */
	public PelsaBexWebView webView() throws Exception {
		return (PelsaBexWebView) field(PelsaBexWebView.class, "sInstance").get(null);
	}

	public ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/** Waits until the SDK has enabled the open network ssid, as its connect step does. */
	public void awaitEnabled(final String ssid) throws InterruptedException {
		await(new Condition() {
			public boolean holds() {
				// Null until some network has been enabled; first is the network id.
				Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
				WifiConfiguration config = last == null ? null : shadowOf(wifi()).getWifiConfiguration(last.first);
				// WifiConfiguration keeps the SSID in quotes: Home is stored as "\"Home\"".
				return config != null && ("\"" + ssid + "\"").equals(config.SSID);
			}
		});
	}

	/**
	 * The device joins the Wi-Fi network ssid: the connection info, the connected Wi-Fi network,
	 * and the Wi-Fi state and connectivity broadcasts.
	 */
	public void joinWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
		// -1 when nothing has been enabled, so the connection matches no configured network.
		shadowOf(info).setNetworkId(last == null ? -1 : last.first);
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		// Both the per-type info and the active info are set, so code that reads either one sees
		// Wi-Fi.
		shadowOf(connectivity()).setActiveNetworkInfo(network);
		// The Wi-Fi state broadcast goes first, then the connectivity broadcast.
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** A system broadcast, as Android delivers one: each receiver gets its own copy of the intent. */
	public void broadcast(Intent intent) {
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
			// Each receiver gets a copy, so extras one receiver changes do not reach the next.
			receiver.onReceive(app, new Intent(intent));
		}
		idle();
	}

	/** Runs the main thread's queue and hands every recorded startService to the service. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Handling a start can record further starts, so this loops until none are left. Every
		// start gets startId 1.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			service.onStartCommand(started, 0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the SDK's hand-over threads, running the main queue meanwhile. */
	public void await(Condition condition) throws InterruptedException {
		// Bounded at 400 polls of 50 ms, about 20 s. A timeout does not fail here; callers assert
		// afterwards.
		for (int i = 0; i < 400 && !condition.holds(); i++) {
			idle();
			Thread.sleep(50);
		}
		// After the condition holds, one more idle delivers what was posted meanwhile.
		idle();
	}

	public interface Condition {
		boolean holds();
	}
}
