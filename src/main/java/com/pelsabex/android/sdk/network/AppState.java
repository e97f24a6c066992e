/*
 * Keeps the SDK's process-wide state in one lazily created instance and adds static helpers for
 * root detection, the stored app id and the local IPv4 address. getInstance creates the instance
 * on the first call and runs initialize with that call's Context; later calls ignore their
 * Context. Other code reads and writes the public fields directly. The queue and the atomic flags
 * suit concurrent use, while the plain fields and the HashMaps get no locking here.
 */
package com.pelsabex.android.sdk.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.pojo.RequestAccountResponse;
import com.pelsabex.yiwifi.data.PreferenceStore;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's shared run-time state: one instance for the process.
 */
public final class AppState {
	private static AppState instance;

	public ConcurrentLinkedQueue<String> pendingUrls;
	public RequestAccountResponse accountResponse;
	public ConnectionState connectionState = ConnectionState.INITIAL;

	public String token = null;

	public boolean screenOn = true;

	public AtomicBoolean initInProgress = null;
	public AtomicBoolean requestAccountInProgress = null;

	/**
	 * Login results (ssid, status, opCode, logoutUrl, ...) published by the login tasks.
	 */
	public HashMap stateMap = null;
	public String recommendSsid = null;
	public boolean loginInProgress = false;

	public WifiManager.WifiLock wifiLock = null;
	public PowerManager.WakeLock wakeLock = null;
	public HashMap scheduledTasks = null;

	public int failCount = 0;
	public int loginAttempts = 0;
	public int checkCount = 0;
	public int authSource = 0;
	public int connectionStatus = 0;

	private AppState(Context ctx) {
		initialize(ctx);
	}

	/**
	 * Synchronized so two threads racing on the first call still create a single instance.
	 */
	public static synchronized AppState getInstance(Context ctx) {
		if (instance == null) {
			instance = new AppState(ctx);
		}
		return instance;
	}

	public static AppState get(Context ctx) {
		return getInstance(ctx);
	}

	/**
	 * Public, so calling it again replaces the queue, the flags and both maps with fresh empty
	 * ones and drops what they held.
	 */
	public void initialize(Context ctx) {
		pendingUrls = new ConcurrentLinkedQueue<String>();
		this.initInProgress = new AtomicBoolean(false);
		this.requestAccountInProgress = new AtomicBoolean(false);
		this.stateMap = new HashMap();
		this.scheduledTasks = new HashMap();
		// Logger keeps the Context from whichever call to initialize ran last.
		Logger.context = ctx;
	}

	public static void init() {
	}

	/**
	 * True when the device has a su binary.
	 */
	public static boolean isRooted() {
		// Only these three fixed paths are checked; a su binary anywhere else is not found.
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The app id the host registered with, which signs the client's token.
	 */
	public static String getSecret(Context ctx) {
		return new PreferenceStore(ctx).getString(PrefKeys.prefAppId, "");
	}

	/**
	 * The first IPv4 address of a non-loopback interface, or "".
	 */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// The null check covers getNetworkInterfaces returning null when the device has no
			// interfaces.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// The first match in enumeration order wins; IPv6 and loopback addresses are
					// skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and falls through to the empty result below.
			Logger.logException(e);
		}
		return "";
	}
}
