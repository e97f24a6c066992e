/*
 * Runs a background Android service that puts the device on a supported WiFi hotspot, logs it in
 * with an account from the server or from a stored session, and reports each result to registered
 * listeners. Public calls such as requestWifi, connect, authenticate, logout and disconnect hand
 * the work to wifiSdk and connectionHelper, passing one of five handlers as the target for later
 * results. The static methods are the callbacks those handlers and worker threads call back into.
 * Shared state lives in AppState.get(context): connectionStatus, connectionState, authSource,
 * accountResponse and stateMap are written by one call and read by the next. onCreate must run
 * before any public method because it creates context, prefs, wifiSdk, sessionStore and
 * connectionHelper, and onDestroy releases what onCreate and the setters acquired.
 */
package com.pelsabex.android.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.i.IBindLoginListener;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.network.WakeLockHelper;
import com.pelsabex.android.sdk.network.WifiHelper;
import com.pelsabex.android.sdk.pojo.Online;
import com.pelsabex.android.sdk.pojo.RequestAccountResponse;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;
import com.pelsabex.android.sdk.pub.ScanResultListener;
import com.pelsabex.android.sdk.pub.WifiDisconnectedListener;
import com.pelsabex.android.sdk.pub.WifiServiceListener;
import com.pelsabex.android.sdk.receiver.ActionReceiver;
import com.pelsabex.android.sdk.receiver.ReceiverFactory;
import com.pelsabex.android.sdk.service.account.LoginTask;
import com.pelsabex.android.sdk.service.account.RequestQueue;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.pelsabex.yiwifi.data.PreferenceStore;

/**
 * Bound clients get a new ServiceBinder, while started intents carrying an inner intent are routed
 * to an ActionReceiver in onStartCommand.
 */
public class PelsaBexService extends Service {

	// Attributes
	Context context;
	/**
	 * Created in onCreate, and read for the notification flag and the stored auth login url.
	 */
	PreferenceStore prefs;
	/**
	 * Shared instance from SdkProvider.getInstance; every hotspot, account, alarm and routing
	 * operation goes through it.
	 */
	WifiSdk wifiSdk;
	/**
	 * Holds Online records by ssid, and a non-null record for the current ssid is what isOnline
	 * counts as online.
	 */
	SessionStore sessionStore;
	WifiHelper connectionHelper;
	/**
	 * Holds the caller's list reference as given, so later changes made by the caller are seen
	 * here; each element is cast to WifiServiceListener, and null means no listener callbacks.
	 */
	List listeners = null;
	/**
	 * A non-null listener also means the status poll thread should run; see setScanResultListener.
	 */
	ScanResultListener scanResultListener = null;
	WifiDisconnectedListener disconnectedListener = null;
	private IWifiStatusDetailListener statusDetailListener = null;
    IBindLoginListener loginListener = null;
    /**
     * Keeps repeated acquireWakeLock and releaseWakeLock calls from acquiring or releasing twice.
     */
    AtomicBoolean wakeLockActive = new AtomicBoolean(false);
    /**
     * True while the status poll thread is meant to run, and getAndSet ensures only one thread is
     * started or interrupted per change.
     */
    AtomicBoolean scanning = new AtomicBoolean(false);
	String bindReportUrl;
	/**
	 * Registers receivers in onCreate, unregisters them in onDestroy, and shows or removes the
	 * foreground notice.
	 */
	private ServiceReceiverManager notificationHelper;
	/**
	 * Non-null only between acquireWakeLock and releaseWakeLock.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * An icon of -1 means none has been set, which keeps refreshNotification from ever showing the
	 * notice until setNotificationIcon is called.
	 */
	public PelsaBexService() {
		scanThread = null;
		notificationIcon = -1;
		// The handlers are created before onCreate runs, because onCreate passes loginHandler to
		// wifiSdk.init and appAuth.
		taskResultHandler = new TaskResultHandler(this);
		requestHandler = new NetworkCheckHandler(this);
		loginHandler = new TaskDispatchHandler(this);
		wifiHandler = new ServiceEventHandler(this);
		authHandler = new BindLoginHandler(this);
	}

	// Operations
	void showMessage(int code, String message) {
		if (statusDetailListener != null) {
			statusDetailListener.onPostMessage(code, message);
		}
	}

	// Callbacks used by the handlers and worker threads of this service
	static void postMessage(PelsaBexService service, int code, String message) {
		service.showMessage(code, message);
	}

	/**
	 * Status 0 matches none of the 1, 2 and 3 cases tested in requestService,
	 * setStatusDetailListener and authenticate, so after this reset they take their fallback
	 * branches; all networks are then re-enabled.
	 */
	static void resetConnection(PelsaBexService service, Boolean result) {
		AppState.get(service.context).connectionStatus = 0;
		service.connectionHelper.enableAll();
	}

	static void notifyScanResults(PelsaBexService service, boolean received) {
		if (service.scanResultListener != null) {
			service.scanResultListener.onScanResultsReceived(received);
		}
	}

	/**
	 * On success the message data must carry "ssid" and "remainDuration"; on failure every
	 * listener gets the fixed code 1104.
	 */
	static void notifyRenewResult(PelsaBexService service, boolean success, Message message) {
		if (service.listeners != null) {
			for (int i = 0; i < service.listeners.size(); ++i) {
				WifiServiceListener listener = (WifiServiceListener) service.listeners.get(i);
				if (success) {
					Bundle bundle = message.getData();
					listener.onRenewWifiServiceSucceed(bundle.getString("ssid"), bundle.getInt("remainDuration"));
				} else {
					listener.onRenewWifiServiceFailed(1104, "续时失败，系统内部错误");
				}
			}
		}
	}

	/**
	 * Success reads "ssid" and "duration" from the message data and ignores what. Failure maps
	 * what to a public code: 1015 to 1001, 1020 to 1002, 40 to 1003, 90 to 1004, 70 to 1005,
	 * 1510021 to 1007, and anything else to 1008. For example, logout sends 70, so each listener
	 * gets onRequestWifiServiceFailed(1005, ...).
	 */
	private void dispatchRequestResult(boolean success, Message message) {
		int status = message.what;
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); ++i) {
				WifiServiceListener listener = (WifiServiceListener) listeners.get(i);
				if (success) {
					Bundle bundle = message.getData();
					String ssid = bundle.getString("ssid");
					int duration = bundle.getInt("duration");
					listener.onRequestWifiServiceSucceed(ssid, duration);
				} else {
					if (status == 1015) {
						listener.onRequestWifiServiceFailed(1001, "请求服务失败（没有发现热点）");
					} else if (status == 1020) {
						listener.onRequestWifiServiceFailed(1002, "请求服务失败（网络不支持）");
					} else if (status == 40) {
						listener.onRequestWifiServiceFailed(1003, "请求服务失败（无法连接热点）");
					} else if (status == 90) {
						listener.onRequestWifiServiceFailed(1004, "请求服务失败（网络错误）");
					} else if (status == 70) {
						listener.onRequestWifiServiceFailed(1005, "请求服务失败（登录失败）");
					} else if (status ==  1510021) {
						listener.onRequestWifiServiceFailed(1007, "请求服务失败（系统内部错误）");
					} else {
						listener.onRequestWifiServiceFailed(1008, "其他错误");
					}
				}
			}
		}
	}

	// Always reports a failure, whatever the success flag says
	static void notifyRequestFailed(PelsaBexService service, boolean success, Message message) {
		service.dispatchRequestResult(false, message);
	}

	/**
	 * Picks the login step from the current link. If the device is already on the requested ssid
	 * with status 1, it starts a network check. With status 3 it sends what=110 to
	 * loginHandler. In every other case the current network is first forgotten where needed, then
	 * what=120 is sent. A different ssid with status 1 keeps the current network and still sends
	 * 120.
	 */
	private void requestService(String ssid, int requestType) {
        Logger.info("Debug: requestWifiService");
		// The data carries ssid and requestType (1 from requestWifi, 2 from authenticate after a
		// province mismatch) for loginHandler to read.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("ssid", ssid);
		bundle.putInt("requestType", requestType);
		message.setData(bundle);
		if (wifiSdk.isWifiConnected()) {
			if (wifiSdk.getWifiSsid().equals(ssid)) {
				if (AppState.get(context).connectionStatus == 1) {
					wifiSdk.loginInBackground(requestHandler);
				} else if (AppState.get(context).connectionStatus == 3) {
					message.what = 110;
					loginHandler.sendMessage(message);
				} else {
					connectionHelper.forgetCurrent();
					message.what = 120;
					loginHandler.sendMessage(message);
				}
			} else {
				if (AppState.get(context).connectionStatus != 1) {
					connectionHelper.forgetCurrent();
				}
				message.what = 120;
				loginHandler.sendMessage(message);
			}
		} else {
			// With no WiFi link there is nothing to forget, so the login step is sent directly.
			message.what = 120;
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Reports success to every listener whatever the flag says, taking the ssid from the message
	 * data and passing -1 as the duration.
	 */
	static void notifyStopResult(PelsaBexService service, boolean success, Message message) {
		if (service.listeners != null) {
			for (int i = 0; i < service.listeners.size(); ++i) {
				((WifiServiceListener) service.listeners.get(i))
						.onStopWifiServiceSucceed(message.getData().getString("ssid"), -1);
			}
		}
	}

	/**
	 * Each call starts its own thread running BackgroundLogoutTask with this service.
	 */
	static void startBackgroundLogout(PelsaBexService service) {
		new Thread(new BackgroundLogoutTask(service)).start();
	}

	/**
	 * The notification is shown only when three things hold: the preference is on (default true),
	 * setNotificationIcon has been given an icon other than -1, and the device is on a known ssid that
	 * has a stored Online session. In every other case it is cancelled.
	 */
	final void refreshNotification() {
		Logger.debug("received refresh notification event");
		if (prefs.getBoolean(PrefKeys.prefNotifyWlanConnected, true) && notificationIcon != -1 && wifiSdk.isWifiConnected()) {
			String ssid = wifiSdk.getWifiSsid();
			// isOnline reads the ssid again and also requires a stored Online record for it.
			if (isOnline()) {
				notificationHelper.startForegroundNotice(notificationIcon, ssid, "WiFi上网服务中...");
			} else {
				notificationHelper.stopForegroundNotice();
			}
		} else {
			notificationHelper.stopForegroundNotice();
		}
	}

	/**
	 * Reports only for a non-empty, supported current ssid that has an Online record; in every
	 * other case no listener is called.
	 */
	static void notifyOnlineTime(PelsaBexService service) {
		if (service.listeners != null) {
			String ssid = service.wifiSdk.getWifiSsid();
			if (!"".equals(ssid) && service.wifiSdk.isSupported(ssid)) {
				Online info = service.sessionStore.getOnline(ssid);
				if (info != null) {
					long onlineTime = info.getOnlineTime();
					for (int i = 0; i < service.listeners.size(); ++i) {
						((WifiServiceListener) service.listeners.get(i)).onUpdateTime(onlineTime);
					}
				}
			}
		}
	}

	static void notifyDisconnected(PelsaBexService service) {
		if (service.disconnectedListener != null) {
			service.disconnectedListener.onWifiDisconnected();
		}
	}

	/**
	 * Runs after a successful authentication. Both stateMap entries "ssid" and "logoutUrl" must be
	 * present, because ssid is dereferenced right away. For "ChinaUnicom" with authSource 2
	 * nothing is stored or reported, but the state is still set to authenticated below.
	 */
	static void onAuthSucceeded(PelsaBexService service) {
		String ssid = (String) AppState.get(service.context).stateMap.get("ssid");
		String logoutUrl = (String) AppState.get(service.context).stateMap.get("logoutUrl");
		RequestQueue.removePending(LoginTask.class);
		if (ssid.equals("ChinaUnicom")) {
			if (AppState.get(service.context).authSource != 2) {
				Logger.warn("saveChinaUnicomOnline");
				service.sessionStore.saveChinaUnicomOnline();
				// Reads the record back right after saving it, so the save is expected to create
				// an Online entry for this ssid.
				service.sessionStore.getOnline(ssid).setLogoutUrl(logoutUrl);
				AppState.get(service.context).accountResponse = null;
				// The account is started before the remaining duration is read, and the timeout
				// alarm is set to that remaining duration.
				service.wifiSdk.startAccount(ssid, 1, service.loginHandler);
				int remainDuration = service.sessionStore.getOnline(ssid).getRemainDuration();
				service.wifiSdk.scheduleTimeoutAlarm(ssid, remainDuration);
				Message message = new Message();
				message.what = 60;
				Bundle bundle = new Bundle();
				bundle.putString("ssid", ssid);
				bundle.putInt("duration", remainDuration);
				message.setData(bundle);
				service.dispatchRequestResult(true, message);
			}
		} else if (AppState.get(service.context).authSource == 2) {
			if (service.sessionStore.getOnline(ssid) != null) {
				service.sessionStore.getOnline(ssid).setLogoutUrl(logoutUrl);
			}
			service.wifiSdk.startAccount(ssid, 2, service.loginHandler);
		} else {
			service.sessionStore.saveOnline();
			// Clearing accountResponse after saving makes the next authenticate call fall through
			// to the stored Online record with authSource 2.
			AppState.get(service.context).accountResponse = null;
			service.wifiSdk.startAccount(ssid, 1, service.loginHandler);
			int remainDuration = service.sessionStore.getOnline(ssid).getRemainDuration();
			service.wifiSdk.scheduleTimeoutAlarm(ssid, remainDuration);
			Message message = new Message();
			message.what = 60;
			Bundle bundle = new Bundle();
			bundle.putString("ssid", ssid);
			bundle.putInt("duration", remainDuration);
			message.setData(bundle);
			service.dispatchRequestResult(true, message);
		}
		// Runs for all three branches; status 1 later sends a same-ssid requestService to the
		// network check and makes setStatusDetailListener show code 8.
		AppState.get(service.context).connectionState = ConnectionState.AUTHENTICATED;
		AppState.get(service.context).connectionStatus = 1;
		service.refreshNotification();
		service.showMessage(11, "恭喜您已正常上网");
	}

    /**
     * accountResponse and its data must be non-null. If the device is already on that ssid it
     * authenticates at once; otherwise it joins the open network and schedules event 40 on
     * wifiHandler after AppConstants.connectTimeoutMs.
     */
    public final void connect() {
		String ssid = AppState.get(context).accountResponse.data.ssid;
		if (wifiSdk.isWifiConnected() && wifiSdk.getWifiSsid().equals(ssid)) {
			authenticate();
		} else {
			connectionHelper.forgetCurrent();
			connectionHelper.connectOpen(ssid);
			AppState.get(context).connectionState = ConnectionState.CONNECTING;
			PortalHelper.scheduleTask(context, 40, AppConstants.connectTimeoutMs, wifiHandler);
			showMessage(3, "正在连接" + ssid + "...");
		}
	}

	/**
	 * Non-null only while the status poll runs.
	 */
	private Thread scanThread;
	private int notificationIcon;
	Handler taskResultHandler;
	Handler requestHandler;
	/**
	 * Passed to account start, stop, release and appAuth calls, and handed to the donkey policy
	 * receiver.
	 */
	Handler loginHandler;
	/**
	 * Target for authenticate and portal login results, for the connect timeout and for the
	 * disconnect events 221 and 222.
	 */
	Handler wifiHandler;
	/**
	 * Target for bind login results when the auth method is 3 or 4.
	 */
	Handler authHandler;
    // Interface
	public final void updateMaxDuration(int duration) {
		String ssid = wifiSdk.getWifiSsid();
		if (!"".equals(ssid) && wifiSdk.isSupported(ssid)) {
			Online info = sessionStore.getOnline(ssid);
			if (info != null) {
				info.setMaxDuration(duration);
				wifiSdk.scheduleTimeoutAlarm(ssid, info.getRemainDuration());
			}
		}
	}

    public final void setLoginListener(IBindLoginListener loginListener) {
        this.loginListener = loginListener;
    }

	/**
	 * Replays the current status to the new listener at once: 1 gives code 8, 2 gives code 6 and 3
	 * gives code 7; any other status, such as 0 after resetConnection, sends nothing.
	 */
	public final void setStatusDetailListener(IWifiStatusDetailListener listener) {
		statusDetailListener = listener;
        AppState appState = AppState.get(context);
        switch (appState.connectionStatus) {
            case 1:
                showMessage(8, "您已正常上网，无需登录");
                break;
            case 2:
                showMessage(6, "当前连接的网络可能发生故障，请断开重连");
                break;
            case 3:
                showMessage(7, "当前连接的网络需要登录，请断开重连");
                break;
        }
	}

	public final void setScanResultListener(ScanResultListener listener) {
		scanResultListener = listener;
		if (listener == null) {
			// Only the call that flips the flag from true to false interrupts the thread, so
			// clearing an already cleared listener does nothing.
			boolean interruptProcess = scanning.getAndSet(false);
			if (interruptProcess) {
				scanThread.interrupt();
				scanThread = null;
			}
		} else {
			// Swapping one non-null listener for another keeps the running thread and only changes
			// the reference it reports to.
			boolean startProcess = !(scanning.getAndSet(true));
			if (startProcess) {
				scanThread = new Thread(new StatusPollTask(PelsaBexService.this));
				scanThread.start();
			}
		}
	}

	public final void setDisconnectedListener(WifiDisconnectedListener disconnectedListener) {
		this.disconnectedListener = disconnectedListener;
	}

	/**
	 * A null ssid falls back first to the currently connected known network, then to
	 * AppState.recommendSsid. If neither gives a value it fails with 1015, which becomes error 1001.
	 * An explicit ssid that is not known fails with 1020, which becomes error 1002.
	 */
	public final void requestWifi(String ssid) {
		if (ssid == null) {
			if (wifiSdk.isWifiConnected()) {
				String connected = wifiSdk.getWifiSsid();
				// A connected but unsupported ssid becomes null here and falls through to the
				// recommended ssid.
				ssid = wifiSdk.isSupported(connected) ? connected :  null;
			}

			if (ssid == null) {
				// The ssid recommended by the last scan.
				ssid = AppState.get(context).recommendSsid;
			}

			if (ssid == null || "".equals(ssid)) {
				Message message = new Message();
				message.what = 1015;
				dispatchRequestResult(false, message);
				return;
			}
		} else if (!wifiSdk.isSupported(ssid)) {
			Message message = new Message();
			message.what = 1020;
			dispatchRequestResult(false, message);
			return;
		}
		requestService(ssid, 1);
	}

	/**
	 * what=133 is not in the error table, but success ignores what, so each listener gets
	 * onRequestWifiServiceSucceed with the given ssid and duration.
	 */
	protected final void notifyAuthSucceeded(String ssid, int duration) {
		Message message = new Message();
		message.what = 133;
		Bundle bundle = new Bundle();
		bundle.putString("ssid", ssid);
		bundle.putInt("duration", duration);
		message.setData(bundle);
		dispatchRequestResult(true, message);
		showMessage(11, "恭喜您已正常上网");
	}

	public final void setListeners(List listeners) {
		this.listeners = listeners;
	}	

	/**
	 * Stores the notification preference and re-evaluates the notification right away.
	 */
	public final void setNotifyWlanConnected(boolean mode) {
		prefs.putBoolean(PrefKeys.prefNotifyWlanConnected, mode);
		refreshNotification();
	}

    /**
     * With authSource 2 only the local session is dropped. In every other case the device
     * disconnects, asks for a remote logout with AppConstants.releaseCodeLogout, and reports status 70,
     * which becomes error 1005. The state is reset and the message is shown even when no known
     * ssid is connected.
     */
    public final void logout() {
		String ssid = wifiSdk.getWifiSsid();
		if (!"".equals(ssid) && wifiSdk.isSupported(ssid)) {
			int authSource = AppState.get(context).authSource;
            if (authSource == 2) {
                // In this branch the WiFi link stays up and no listener is notified.
                sessionStore.removeOnline(ssid);
				wifiSdk.cancelTimeoutAlarm(ssid);
			} else {
				connectionHelper.disconnect();
				wifiSdk.releaseAccount(ssid, AppConstants.releaseCodeLogout, loginHandler);
				Message message = new Message();
				message.what = 70;
				dispatchRequestResult(false, message);
			}
		}
		AppState.get(context).connectionState = ConnectionState.INITIAL;
        showMessage(25, "登录失败，请重试！");
	}

	public final void setNotificationIcon(int iconId) {
		this.notificationIcon = iconId;
	}

	public final void setBindReportUrl(String bindReportUrl) {
		this.bindReportUrl = bindReportUrl;
	}

    public final void authenticate() {

		Logger.debug("Start Authenticate ...");

		// Counted on every call, including calls that stop before any login is sent.
		AppState.get(context).loginAttempts++;
		// Status 3 is the only case that logs in here; any other connected status goes to the
		// background check below.
		if (wifiSdk.isWifiConnected() && AppState.get(context).connectionStatus == 3) {
			String ssid = wifiSdk.getWifiSsid();
			String username = "";
			String password = "";
			String userProvince = wifiSdk.getCurrentLocation();
			Logger.debug("user province:" + userProvince);
			int method = 1;

			RequestAccountResponse account = AppState.get(context).accountResponse;
			// A fresh account for a different ssid does not fall back to the stored session;
			// username stays empty and the method ends at the "No Account Found" log.
			if (account != null && !account.isExpired()) {
				if (account.data.ssid.equals(ssid)) {
					Logger.debug("account provinces:" + account.data.provinces.toString());
					boolean matched = account.isProvinceMatched(userProvince);
					if (!matched) {
						Logger.error("user province is not matched to account!");
						// On a province mismatch, service is requested again with requestType 2,
						// and this call stops without changing connectionState.
						requestService(ssid, 2);
						return;
					} else {
						Logger.debug("user province is matched to account!");
					}
					username = account.data.wlanUsername;
					password = account.data.wlanPassword;
					method = account.data.authMethod;
                    AppState.get(context).authSource = 1;
				}
			} else {
				// Reached only when there is no account or it has expired.
				Online info = sessionStore.getOnline(ssid);
				if (info != null) {
					username = info.getWlanUsername();
					password = info.getWlanPassword();
					method = info.getAuthMethod();
                    AppState.get(context).authSource = 2;
				}
			}

			// A login needs both a non-empty username and a stored login url; otherwise only a
			// debug line is written and the state is left as it was.
			if (username != null && !"".equals(username)) {
				String url = prefs.getString(PrefKeys.prefAuthLoginUrl, "");
				if (url != null && !"".equals(url)) {
					AppState.get(context).connectionState = ConnectionState.AUTHENTICATING;
					// Methods 1 and 2 report to wifiHandler, while methods 3 and 4 use bindLogin
					// with mode 1 or 2 and report to authHandler.
					if (method == 1) {
						wifiSdk.authenticate(ssid, userProvince, url, username, password, wifiHandler);
					} else if (method == 2) {
						wifiSdk.loginWithPortal(ssid, userProvince, url, username, password, wifiHandler);
                    } else if (method == 3) {
                        wifiSdk.bindLogin(ssid, 1, username, password, url, authHandler);
                    } else if (method == 4) {
                        wifiSdk.bindLogin(ssid, 2, username, password, url, authHandler);
					}
					showMessage(10, "正在登录中...");
				} else
					Logger.debug("Portal url is null");
			} else {
				Logger.debug("No Account Found, Authenticate Terminated.");
			}
		} else if (wifiSdk.isWifiConnected()) {
			wifiSdk.loginInBackground(requestHandler);
		} else {
			Logger.debug("WiFi is disconnected, skip auth");
		}
	}

	/**
	 * Acts only on a connected, supported ssid, and the connection state is not changed here.
	 * Events 221 and 222 reach wifiHandler 3000 and 6000 ms later, after the account stop has been
	 * sent.
	 */
	public final void disconnect() {
		Logger.debug("Debug: Disconnect Button is clicked.");
		if (wifiSdk.isWifiConnected()) {
			String ssid = wifiSdk.getWifiSsid();
			if (wifiSdk.isSupported(ssid)) {
				wifiSdk.cancelTimeoutAlarm(ssid);
				wifiSdk.stopNetworkMonitor();
				PortalHelper.scheduleTask(context, 221, 3000, wifiHandler);
				PortalHelper.scheduleTask(context, 222, 6000, wifiHandler);
				wifiSdk.stopAccount(ssid, 1, loginHandler);
			}
		}
	}

	/**
	 * The flag makes repeated acquire and release calls idempotent. Mobile routing runs exactly while
	 * the partial wake lock is held.
	 */
	public final void acquireWakeLock() {
		if (!wakeLockActive.get()) {
			wakeLockActive.set(true);
			// A partial wake lock keeps the CPU running with the screen off, and routing starts
			// only once the lock is held.
			wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "3G Wakelock");
			wakeLock.acquire();
			wifiSdk.startRouting();
		}
	}

	public final void releaseWakeLock() {
		if (wakeLockActive.get()) {
			wakeLockActive.set(false);
			// Routing stops before the lock is released, which reverses the order used in
			// acquireWakeLock.
			wifiSdk.stopRouting();
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	/**
	 * When the device is not connected the ssid is empty, so the result is false without a store
	 * lookup.
	 */
	public final boolean isOnline() {
		String ssid = wifiSdk.getWifiSsid();
		return (!"".equals(ssid) && wifiSdk.isSupported(ssid) && sessionStore.getOnline(ssid) != null);
	}

	public final String getUserProvince() {
		return wifiSdk.getCurrentLocation();
	}

	public final String getCmccLocationName() {
		return wifiSdk.getCmccLocationName();
	}

	// Event Handlers
	@Override 
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		// Everything kept for later use takes the application context, not the service itself.
		context = this.getApplicationContext();
		prefs = new PreferenceStore(context);
		wifiSdk = SdkProvider.getInstance(context);
		String packageName = context.getPackageName();
		// Each action is the package name plus a fixed suffix; for a package a.b the notification
		// action becomes a.b.ACTION_WLAN_NOTIFICATION. All of them are set before the receivers
		// are registered below.
		PortalHelper.actionUsedWlanTimeout = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT";
		PortalHelper.actionUsedWlanTimeoutCmcc = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CMCC";
		PortalHelper.actionUsedWlanTimeoutCmccWeb = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CMCC_WEB";
		PortalHelper.actionUsedWlanTimeoutCmccEdu = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CMCC_EDU";
		PortalHelper.actionUsedWlanTimeoutChinaNet = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CHINANET";
		PortalHelper.actionUsedWlanTimeoutChinaNetEdu = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CHINANET_EDU";
		PortalHelper.actionUsedWlanTimeoutChinaUnicom = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CHINAUNICOM";
		PortalHelper.actionWlanNotification = packageName + ".ACTION_WLAN_NOTIFICATION";
		PortalHelper.actionSinaLocationReceived = packageName + ".ACTION_SINA_LOCATION_RECEIVED";
		notificationHelper = new ServiceReceiverManager(this);
		notificationHelper.registerReceivers();
		// Opened before the session store is fetched, and closed in onDestroy.
		wifiSdk.openDatabase();
		sessionStore = SessionStore.get(context);
		connectionHelper = new WifiHelper(context);
        wifiSdk.init(loginHandler);
		// The token is copied into AppState only for a valid session; otherwise AppState.token is
		// left as it is.
		if (PortalHelper.isSessionValid(context)) {
			PreferenceStore prefs = new PreferenceStore(context);
			String token = prefs.getString(PrefKeys.prefAppAuth, null);
            AppState.get(context).token = token;
		}
		boolean scheduleCheckOnline = true;
		if (PortalHelper.isSessionValid(context)) {
			PreferenceStore prefs = new PreferenceStore(context);
			long timestamp = prefs.getLong(PrefKeys.prefAppAuthSuccessTimestamp);
			// 24*3600*1000 is 86,400,000 ms, which fits in an int before it is added to the long
			// timestamp. A success at time T followed by a start at T+90,000,000 ms gives true, so
			// appAuth runs again; an invalid session always runs it.
			scheduleCheckOnline = System.currentTimeMillis() > timestamp + 24*3600*1000;
		}
		if (scheduleCheckOnline) {
			wifiSdk.appAuth(1, loginHandler);
		}
		String location = wifiSdk.getCurrentLocation();
		// Assumes getCurrentLocation never returns null here.
		if (location.equals("qg")) {
			// The lookup starts only when the location is exactly "qg".
			wifiSdk.startLookup();
		}
	}

	@Override 
	public void onDestroy() {
		// What is still held goes with the service: the wake lock with its mobile routing, and the
		// status poll thread.
		releaseWakeLock();
		setScanResultListener(null);
		// Receivers are unregistered before the database they may use is closed.
		notificationHelper.unregisterReceivers();
		wifiSdk.closeDatabase();
		super.onDestroy();
	}

	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
        AppState.get(context);
        // Only intents wrapping an inner "intent" extra are dispatched. The inner "action" picks the
        // receiver, and only the donkey policy reports to loginHandler. The wake lock helper is
        // released even when the receiver throws.
        if (intent != null && intent.getParcelableExtra("intent") != null) {
            Intent receivedIntent = intent.getParcelableExtra("intent");
            String policy = receivedIntent.getStringExtra("action");
            try {
                // Exceptions from the factory or the receiver are logged and not rethrown, so the
                // method still releases the helper wake lock and returns.
                ActionReceiver r = ReceiverFactory.getReceiver(policy);
                r.setService(wifiSdk);
                if (AppConstants.policyDonkey.equals(policy)) {
                    r.setHandler(loginHandler);
                } else {
                    r.setHandler(wifiHandler);
                }
                r.onReceive(context, receivedIntent);
            } catch (Exception e) {
                Logger.logException(e);
            }
            WakeLockHelper.releaseWakeLock(context);
        }
		// START_STICKY has Android recreate the service after it is killed, possibly with a null
		// intent, which the null check above allows for.
		return START_STICKY;
	}
}
