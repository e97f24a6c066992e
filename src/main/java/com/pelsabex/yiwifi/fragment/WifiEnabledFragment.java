/*
 * Runs the main Wi-Fi screen: the current connection status, a scan list split into supported and
 * other networks, and a banner of activities. onCreate registers a broadcast receiver for
 * connectivity and scan-result events plus SDK service callbacks, and onDestroy removes them.
 * Tapping a network stores selectedEntity and selectedSsid, then goes through an optional confirm
 * dialog to connectSelected and checkAndConnect. checkAndConnect posts a delayed message to
 * connectHandler. Status and error codes return through handleUserStatus and handleConnectError,
 * which request service, bind, or query assets. The shared state field decides how refreshStatus
 * relabels the view.
 */
package com.pelsabex.yiwifi.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.android.sdk.i.IBindLoginListener;
import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;
import com.pelsabex.android.sdk.pub.WifiServiceListener;
import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.adapter.WifiListAdapter;
import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.api.NetworkUtils;
import com.pelsabex.yiwifi.comparator.WifiLevelComparator;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.entity.ActivityEntity;
import com.pelsabex.yiwifi.entity.WifiEntity;
import com.pelsabex.yiwifi.pojo.GetActivityResponse;
import com.pelsabex.yiwifi.util.DialogUtils;
import com.pelsabex.yiwifi.util.ImageViewFactory;
import com.pelsabex.yiwifi.util.Logger;
import com.pelsabex.yiwifi.util.WifiConnector;
import com.pelsabex.yiwifi.util.WifiScanner;
import com.pelsabex.yiwifi.util.WifiUtils;
import com.pelsabex.yiwifi.view.OnCycleItemClickListener;
import com.pelsabex.yiwifi.view.CycleViewPager;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IBindLoginListener passed to requestBind. Its callbacks do nothing once the fragment
 * is detached.
 */
public class WifiEnabledFragment extends ListFragment implements IBindLoginListener {
	WifiConnector wifiConnector;
	private PreferenceStore prefs;
	NetworkUtils wifiController;
	private IntentFilter intentFilter;
	private WifiScanner wifiScanner;
	private BroadcastReceiver wifiReceiver;
	private MergeAdapter mergeAdapter;
	private WifiListAdapter supportedAdapter;
	private WifiListAdapter unsupportedAdapter;
	private Button connectButton;
	private ImageView statusLogo;
	private TextView statusTitle;
	private TextView statusSubtitle;
	CycleViewPager cycleViewPager;
	private TextView emptyView;
	private Button disconnectButton;
	TextView onlineTimeText;
	Context context;
	private WifiServiceListener serviceListener = null;
	private IWifiStatusDetailListener statusDetailListener = null;
	private ListView listView;
	private ProgressDialog progressDialog;

	/**
	 * The what code of the delayed connect message. Each send removes any pending one first, so at
	 * most one is queued.
	 */
	final int connectMessageWhat = 0x1111;

	List<ScanResult> scanResults;
	List<WifiEntity> supportedList;
	List<WifiEntity> unsupportedList;

	private String connectedSsid;
	WifiEntity selectedEntity;
	String selectedSsid;

	boolean online = false;
	/**
	 * Stays -1 until some other code sets it. onDisconnected resets it to -1 unless it is 2 or 3,
	 * and refreshStatus picks labels from it, with stateMessage as the text to show.
	 */
	int state = -1;
	String stateMessage = "";
	/**
	 * The last network type seen by onConnectivityChanged, or -1 when there was none. Comparing
	 * against it detects Wi-Fi transitions.
	 */
	private int lastNetworkType = -1;

	ApiClient bindManager;
	private List<ImageView> bannerImages = new ArrayList<ImageView>();
	List<ActivityEntity> activities = new ArrayList<ActivityEntity>();

	/**
	 * Set when an SSID starting with "CMCC" has no location fix and a plain open connection is
	 * tried instead.
	 */
	boolean locationFailed = false;

	Handler uiHandler = new Handler();
	final Runnable refreshTask = new WifiEnabledPollTask(this);

	Handler serviceErrorHandler = new WifiErrorHandler(this);
	Handler reconnectHandler = new WifiConnectHandler(this);
	Handler wifiPickerHandler = new WifiPickerHandler(this);
	Handler bindFailHandler = new BuyVipHandler(this);
	private Handler loginDialogHandler = new LoginHandler(this);
	private Handler listDialogHandler = new WifiStateHandler(this);
	/**
	 * Receives the replies from queryAsset, bindWifi and fetchActivityList, and the answer to the
	 * low-score dialog.
	 */
	Handler requestResultHandler = new UserStateHandler(this);
	private Handler connectHandler = new WifiProvinceHandler(this);
	
	final void showConnectError() {
		dismissProgress();
		Toast.makeText(context, getString(R.string.recommend_toast_connect_error), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Three gates apply in order: background data must be on, the user must be logged in, and an
	 * SSID starting with "CMCC" needs a location fix. Only after all three does the connect
	 * request go out, one second later.
	 */
	final void checkAndConnect() {
		if (!wifiController.isBackgroundDataEnabled()) {
			DialogUtils.showCancelDialog(getActivity(), getString(R.string.dialog_title), getString(R.string.dialog_no_background_data), getString(R.string.ok), null);
		} else if (!bindManager.isLoggedIn()) {
			DialogUtils.showTwoButtonDialog(getActivity(), getString(R.string.dialog_title), getString(R.string.login_dialog_content), getString(R.string.login_dialog_confirm_action), getString(R.string.login_dialog_cancel_action),loginDialogHandler);
		} else {
			// CMCC networks connect through the provider only when PelsaBex reports a location
			// fix; without one, locationFailed is recorded and a plain open connection is tried
			// instead.
			if (selectedSsid != null && selectedSsid.startsWith("CMCC")) {
				if (PelsaBex.isCmccLocationed(context)) {
					showProgress("申请连接...");
					// Clearing first means repeated taps within the second still produce a single
					// connect request.
					connectHandler.removeMessages(connectMessageWhat);
					Message msg = Message.obtain();
					msg.what = connectMessageWhat;
					connectHandler.sendMessageDelayed(msg, 1000);
				} else {
					locationFailed = true;
					Toast.makeText(context, getString(R.string.toast_location_cmcc_failed), Toast.LENGTH_LONG).show();
					wifiConnector.connectOpen(selectedSsid);
				}
			}else{
				showProgress("申请连接...");
				connectHandler.removeMessages(connectMessageWhat);
				Message msg = Message.obtain();
				msg.what = connectMessageWhat;
				connectHandler.sendMessageDelayed(msg, 1000);
			}
		}
	}

	private void requestWifi(String ssid) {
		PelsaBex.requestWifiService(context, ssid);
	}

	final void tryConnectOrWarn() {
		// A remaining score above 60 is needed to request service directly; at 60 or below the
		// user is asked instead, with the answer going to requestResultHandler.
		if (bindManager.getRemainScore() > 60) {
			requestWifi(selectedSsid);
		} else {
			DialogUtils.showTwoButtonDialog(getActivity(), getString(R.string.dialog_title),
					String.format(getString(R.string.no_score_fmt), getString(R.string.app_name)), getString(R.string.no_score_confirm), getString(R.string.login_dialog_cancel_action),
					requestResultHandler);
		}
	}
	
	final void requestBind(String sessionId, String ssid, int authType,String wlanUsername, String wlanPassword, String notifyUrl, IBindLoginListener callback) {
		PelsaBex.requestBindService(context, sessionId, ssid, authType, wlanUsername, wlanPassword, notifyUrl, callback);
	}

	/**
	 * Does nothing without a selection. Supported networks go through checkAndConnect. Otherwise
	 * an open network is added with no keys, a secured network that already has a networkId is
	 * connected by id, and any other network opens the system Wi-Fi picker.
	 */
	final void connectSelected() {
		if (selectedEntity!=null){
		if (selectedEntity.supported) {
			checkAndConnect();
		} else {
			if (WifiUtils.getSecurityType(selectedEntity.capabilities) == WifiUtils.SECURITY_NONE) {
				wifiConnector.addOrUpdateNetwork(selectedEntity.SSID, new String[] {});
			} else {
				// buildWifiEntities sets networkId to -1 when findNetworkId finds no saved
				// configuration for the network.
				if (selectedEntity.networkId != -1) {
					wifiConnector.connect(selectedEntity.networkId);
				} else {
					startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
				}
			}
		}
		}
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		MergeAdapter adapter = (MergeAdapter) getListAdapter();
		WifiEntity item = (WifiEntity) adapter.getItem(position);
		if (item != null) {
			selectedEntity = item;
			selectedSsid = item.SSID;
			// While another network is connected, the user confirms through a dialog answered on
			// listDialogHandler. Otherwise the connect goes ahead at once.
			if (wifiController.isNetworkConnected()) {
				DialogUtils.showTwoButtonDialog(getActivity(), getString(R.string.dialog_title), getString(R.string.dialog_connect_while_disconnect_content, item.SSID),
						getString(R.string.dialog_connect_while_disconnect_confirm), getString(R.string.login_dialog_cancel_action), listDialogHandler);
			} else {
				connectSelected();
			}
		}
	}

	

	/**
	 * Status codes come from the user status reply: 0/3 check the score, 1/4 and 2 may use bind
	 * login for CMCC in province "sd". Cases 1/4 call startsWith on selectedSsid without a null check.
	 */
	void handleUserStatus(int status) {
		dismissProgress();
		switch (status) {
		case 0:
		case 3:
			tryConnectOrWarn();
			break;
		case 1:
		case 4:
			if (bindManager.isApplyBindLogin() && selectedSsid.startsWith("CMCC") && "sd".equals(PelsaBex.getProvince())) {
				showProgress("申请绑定上网...");
				bindManager.bindWifi(selectedSsid, requestResultHandler);
			} else {
				requestWifi(selectedSsid);
			}
			break;
		case 2:
			if (selectedSsid != null && selectedSsid.startsWith("CMCC") && "sd".equals(PelsaBex.getProvince())) {
				if (bindManager.isApplyBindLogin()) {
					// The tip shows once until onBindSuccess resets the flag to false.
					if (!prefs.getBoolean("pref_client_bound_notify")) {
						Toast.makeText(context, getString(R.string.bind_success_tip), Toast.LENGTH_LONG).show();
						prefs.putBoolean("pref_client_bound_notify", true);
					}
					wifiConnector.addOrUpdateNetwork(selectedSsid, new String[] {});
				} else {
					requestWifi(selectedSsid);
				}
			} else {
				tryConnectOrWarn();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Codes 1002 and 1003 have their own paths; 1001, 1004, 1005 and any unknown code query
	 * the user's assets behind a progress dialog.
	 */
	void handleConnectError(int err) {
		switch (err) {
		case 1001:
		case 1004:
		case 1005:
			showProgress("申请连接...");
			// The asset query's reply arrives on requestResultHandler, which can lead back into
			// handleUserStatus.
			bindManager.queryAsset(requestResultHandler);
			break;
		case 1002:
			if(selectedEntity!=null){
			// Code 1002 re-adds the selected network as an open network with no keys.
			wifiConnector.addOrUpdateNetwork(selectedEntity.SSID, new String[] {});
			}
			break;
		case 1003:
			requestWifi(selectedSsid);
			break;
		default:
			showProgress("申请连接...");
			bindManager.queryAsset(requestResultHandler);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both actions feed wifiReceiver. The filter and receiver must exist before initServices
		// registers them.
		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifiReceiver = new WifiEventReceiver(this);
		scanResults = new ArrayList<ScanResult>();
		supportedList = new ArrayList<WifiEntity>();
		unsupportedList = new ArrayList<WifiEntity>();
		initServices();
	}

	private void initServices() {
		context = getActivity();
		wifiController = new NetworkUtils(context);
		wifiScanner = new WifiScanner(context);
		wifiConnector = new WifiConnector(getActivity());
		bindManager = new ApiClient(context);
		this.prefs = new PreferenceStore(context);
		// Registered on the activity context here and unregistered in onDestroy, so the receiver
		// lives as long as the fragment.
		context.registerReceiver(wifiReceiver, intentFilter);
		registerCallbacks();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wifi_enabled, container, false);
		getActivity().setTitle(R.string.title_activity_recommend);
		connectButton = (Button) view.findViewById(R.id.button_connect);
		statusLogo = (ImageView) view.findViewById(R.id.imageview_status_icon);
		statusTitle = (TextView) view.findViewById(R.id.textView2);
		statusSubtitle = (TextView) view.findViewById(R.id.textView3);
		listView = (ListView) view.findViewById(android.R.id.list);
		disconnectButton = (Button) view.findViewById(R.id.button_disconnect);
		onlineTimeText = (TextView) view.findViewById(R.id.text_online_time);
		emptyView = (TextView) view.findViewById(R.id.appwall_error);

		connectButton.setOnClickListener(new RecommendSsidClickListener(this));
		disconnectButton.setOnClickListener(new DisconnectClickListener(this));
		// The status view, scan list and banner are filled as soon as the view exists, without
		// waiting for the first broadcast.
		updateStatusView();
		updateWifiList();
		loadActivities();
		online = PelsaBex.isOnline();

		return view;
	}

	/**
	 * Tracks transitions rather than states. With last type Wi-Fi and a new type of mobile,
	 * onDisconnected runs and the last type becomes mobile. With last type -1 and a new type of
	 * Wi-Fi, onConnected runs. When the type is unchanged, only the stored type is updated, so
	 * repeated broadcasts do not repeat the handlers.
	 */
	public void onConnectivityChanged(Context context, Intent intent) {
		NetworkInfo nwInfo = wifiController.getActiveNetworkInfo();
		if (nwInfo == null) {
			Logger.warn("OnConnectivityChanged event: networkInfo is null");
			if (lastNetworkType == ConnectivityManager.TYPE_WIFI) {
				onDisconnected(context);
				lastNetworkType = -1;
			}
		} else {
			Logger.debug(nwInfo.toString());
			int type = nwInfo.getType();
			if (lastNetworkType != type && lastNetworkType == ConnectivityManager.TYPE_WIFI) {
				onDisconnected(context);
				lastNetworkType = type;
			} else if (lastNetworkType != type && type == ConnectivityManager.TYPE_WIFI) {
				onConnected(context);
				lastNetworkType = type;
			} else {
				lastNetworkType = type;
			}
		}
	}

	private void onDisconnected(Context context) {
		// States 2 and 3 keep their display through a disconnect. Any other state is cleared to
		// -1, and the view refreshes only if Wi-Fi is still on.
		if (state == 2 || state == 3) {
			return;
		}
		state = -1;
		if (wifiController.isWifiEnabled()) {
			refreshStatus();
		}
		onlineTimeText.setVisibility(View.GONE);
	}

	private void onConnected(Context context) {
		// State 3 also ignores new connections.
		if (state == 3) {
			return;
		}
		refreshStatus();
	}

	/**
	 * updateStatusView first rebuilds the base layout from the live connection. Each known state
	 * then overrides parts of it, and unknown states, including -1, keep the base layout.
	 */
	final void refreshStatus() {
		updateStatusView();
		switch (state) {
		case 1:
			statusTitle.setText("暂未连接WiFi");
			statusSubtitle.setVisibility(View.GONE);
			break;
		case 2:
			connectButton.setVisibility(View.GONE);
			statusTitle.setText(stateMessage);
			statusSubtitle.setVisibility(View.GONE);
			break;
		case 3:
			statusTitle.setText(stateMessage);
			connectButton.setVisibility(View.GONE);
			break;
		case 4:
			statusTitle.setText(stateMessage);
			connectButton.setVisibility(View.GONE);
			break;
		case 5:
		case 10:
			statusSubtitle.setText(stateMessage);
			disconnectButton.setVisibility(View.GONE);
			break;
		case 6:
			statusSubtitle.setText(stateMessage);
			statusSubtitle.setVisibility(View.VISIBLE);
			break;
		case 7:
			statusSubtitle.setText(stateMessage);
			statusSubtitle.setVisibility(View.VISIBLE);
			break;
		case 8:
			disconnectButton.setVisibility(View.VISIBLE);
			break;
		case 12:
		case 14:
			connectButton.setVisibility(View.GONE);
			statusSubtitle.setText(stateMessage);
			statusSubtitle.setVisibility(View.VISIBLE);
			disconnectButton.setVisibility(View.GONE);
			break;
		case 21:
		case 22:
		case 23:
			statusTitle.setText(stateMessage);
			statusSubtitle.setVisibility(View.GONE);
			break;
		case 25:
		case 26:
			statusSubtitle.setText(stateMessage);
			statusSubtitle.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void updateStatusView() {
		connectedSsid = wifiController.getCurrentSsid();
		// An empty SSID counts as not connected even when a network is up. The logo is chosen by
		// SSID prefix, with a generic logo as the fallback.
		if (wifiController.isNetworkConnected() && !"".equals(connectedSsid)) {
			if (connectedSsid.startsWith("CMCC")) {
				statusLogo.setImageResource(R.drawable.logo_cmcc);
			} else if (connectedSsid.startsWith("ChinaNet")) {
				statusLogo.setImageResource(R.drawable.logo_telecom);
			} else if (connectedSsid.startsWith("ChinaUnicom")) {
				statusLogo.setImageResource(R.drawable.logo_unicom);
			} else {
				statusLogo.setImageResource(R.drawable.logo_wifi);
			}
			statusLogo.setVisibility(View.VISIBLE);
			statusTitle.setText(connectedSsid);
			statusSubtitle.setText("WiFi已连接");
			statusSubtitle.setVisibility(View.VISIBLE);
			connectButton.setVisibility(View.GONE);
			disconnectButton.setVisibility(View.VISIBLE);
		} else {
			statusLogo.setVisibility(View.GONE);
			statusTitle.setText("暂未连接WiFi");
			statusSubtitle.setVisibility(View.GONE);
			connectButton.setVisibility(View.VISIBLE);
			disconnectButton.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty or null scan keeps the previous lists and only sets the empty view. Otherwise
	 * results are merged, sorted with WifiLevelComparator and rebuilt. The adapters and merge
	 * adapter are created once over the same list objects, so refilling those lists and calling
	 * notifyDataSetChanged refreshes the display. Order is header, then supported, then the rest.
	 */
	final void updateWifiList() {

		List<ScanResult> results = wifiController.getScanResults();
		if (results == null || results.size() == 0) {
			listView.setEmptyView(emptyView);
			return;
		}

		scanResults.clear();
		WifiUtils.mergeScanResults(results, scanResults);
		supportedList.clear();
		unsupportedList.clear();
		WifiLevelComparator comparator = new WifiLevelComparator();
		Collections.sort(scanResults, comparator);

		buildWifiEntities();

		if (supportedAdapter == null) {
			supportedAdapter = new WifiListAdapter(context, 0, supportedList);
		}
		if (unsupportedAdapter == null) {
			unsupportedAdapter = new WifiListAdapter(context, 0, unsupportedList);
		}

		supportedAdapter.notifyDataSetChanged();
		unsupportedAdapter.notifyDataSetChanged();
		if (mergeAdapter == null) {
			mergeAdapter = new MergeAdapter();
			LinearLayout headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.view_wifi_list_header, null);
			mergeAdapter.addView(headerView);
			mergeAdapter.addAdapter(supportedAdapter);
			mergeAdapter.addAdapter(unsupportedAdapter);
			setListAdapter(mergeAdapter);
		}
		mergeAdapter.notifyDataSetChanged();
	}

	private void buildWifiEntities() {
		for (int i = 0; i < scanResults.size(); i++) {
			ScanResult scanResult = scanResults.get(i);
			WifiEntity entity = new WifiEntity();
			// id is the index in the sorted scan list, so skipping the connected network leaves a
			// gap in the ids.
			entity.id = i;
			entity.SSID = scanResult.SSID;
			entity.description = WifiUtils.translate(scanResult.SSID);
			entity.capabilities = scanResult.capabilities;
			entity.level = scanResult.level;
			entity.networkId = wifiController.findNetworkId(scanResult.SSID, scanResult.BSSID);
			// The currently connected network is not listed
			if (!"".equals(connectedSsid) && connectedSsid.equals(scanResults.get(i).SSID)) {
				continue;
			}
			boolean plainOpen = WifiUtils.getSecurityType(scanResult) == WifiUtils.SECURITY_NONE;
			// The non-short-circuit & evaluates both operands. A network is supported only if its
			// SSID is known and it has no security; a known but secured network goes to the other
			// list.
			boolean supportedOpen = WifiUtils.isKnownSsid(scanResult.SSID) & plainOpen;
			if (supportedOpen) {
				entity.supported = true;
				supportedList.add(entity);
			} else {
				unsupportedList.add(entity);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Scanning is disabled while paused and enabled on resume. updateMonitor then starts or
		// stops it depending on whether Wi-Fi is on.
		wifiScanner.disable();
		updateMonitor();
	}

	@Override
	public void onResume() {
		super.onResume();
		wifiScanner.enable();
		updateMonitor();
	}

	@Override
	public void onDestroy() {
		// Mirrors initServices so the receiver and SDK callbacks stop before the fragment goes
		// away.
		context.unregisterReceiver(wifiReceiver);
		unregisterCallbacks();
		super.onDestroy();
	}

	private void updateMonitor() {
		if (wifiController.isWifiEnabled()) {
			wifiScanner.start();
		} else {
			wifiScanner.stop();
		}
	}

	private void registerCallbacks() {
		serviceListener = new WifiServiceEventListener(this);
		PelsaBex.registerWifiServiceCallback(context, serviceListener);
		statusDetailListener = new WifiStatusDetailForwarder(this);
		PelsaBex.registerWifiStatusDetailCallback(context, statusDetailListener);
	}

	private void unregisterCallbacks() {
		if (serviceListener != null) {
			PelsaBex.unregisterWifiServiceCallback(context, serviceListener);
		}
		if (statusDetailListener != null) {
			// Unlike the service callback, the detail callback is removed by context alone.
			PelsaBex.unregisterWifiStatusDetailCallback(context);
		}
	}

	private void showProgress(String msg) {
		// Each call makes a new dialog and replaces the reference, so dismissProgress closes only
		// the newest one.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Formats seconds as zero-padded h:m:s. For example, 3725 gives h=1, m=2, s=5, which shows as
	 * "01:02:05". Hours are not capped, so 360000 shows as "100:00:00".
	 */
	void showOnlineTime(long seconds) {
		Logger.debug("Do setOnlineTime function.");
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;

		String text = "";
		text += h < 10 ? "0" + h : "" + h;
		text += ":";

		text += m < 10 ? "0" + m : "" + m;
		text += ":";

		text += s < 10 ? "0" + s : "" + s;

		onlineTimeText.setText(text);
	}

	@Override
	public void onBindFailed() {
		if (isAdded()) {
			Toast.makeText(context, getString(R.string.bind_failed), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBindSuccess() {
		if (isAdded()) {
			DialogUtils.showCancelDialog(getActivity(), getString(R.string.dialog_title), getString(R.string.dialog_bind_login_succeed), getString(R.string.ok), null);
			prefs.putBoolean("pref_client_bound_notify", false);
		}
	}

	private void loadActivities() {
		long timeLastUpdate = System.currentTimeMillis() - prefs.getLong("pref_activity_list_update_timestamp");
		// The cached list is refetched when it is older than 1800 seconds. For example, 2,000,000
		// ms ago is 2000 s, which is over 1800, so a fetch runs. Newer data is shown straight from
		// preferences.
		boolean needUpdateActivities = timeLastUpdate / (1000L) > 1800L;
		if (needUpdateActivities) {
			bindManager.fetchActivityList(requestResultHandler);
		} else {
			showActivities();
		}
	}

	/**
	 * Returns null when the cached string is empty. Otherwise the stored JSON is parsed into
	 * GetActivityResponse.
	 */
	private List<ActivityEntity> readActivityList() throws JSONException {
		String response = prefs.getString("pref_get_activity_list_result");
		List<ActivityEntity> activities = null;
		if (!"".equals(response)) {
			Logger.debug("data: " + response);
			GetActivityResponse rsp = new GetActivityResponse(new JSONObject(response));
			activities = rsp.data.getActivites();
		}
		return activities;
	}

	/**
	 * Parse errors are printed and otherwise swallowed. The image loader and banner are set up
	 * only when at least one activity exists.
	 */
	final void showActivities() {
		try {
			activities = readActivityList();
			if (activities != null && activities.size() > 0) {
				initImageLoader();
				setupBanner();
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds N+2 images: the last activity first, then all of them, then the first again. For A, B
	 * and C this gives C, A, B, C, A, which lets the looping pager wrap. Pages auto-advance every
	 * 5000 ms.
	 */
	private void setupBanner() {
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_activity_cycle_view);

		// The first and last entries wrap around so the banner can cycle endlessly
		bannerImages.clear();
		bannerImages.add(ImageViewFactory.createLoadedImageView(context, activities.get(activities.size() - 1).imageUrl));
		for (int i = 0; i < activities.size(); i++) {
			bannerImages.add(ImageViewFactory.createLoadedImageView(context, activities.get(i).imageUrl));
		}
		bannerImages.add(ImageViewFactory.createLoadedImageView(context, activities.get(0).imageUrl));
		cycleViewPager.setLoopEnabled(true);
		cycleViewPager.setData(bannerImages, activities, bannerListener);
		cycleViewPager.setAutoPlayEnabled(true);
		cycleViewPager.setPlayInterval(5000);
		cycleViewPager.show();
	}

	private OnCycleItemClickListener bannerListener = new ActivityItemClickListener(this);

	private void initImageLoader() {
		// Images are cached in memory and on disk with MD5-named files. Newest requests load first
		// (LIFO), and placeholders cover loading, empty URIs and failures.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading).showImageForEmptyUri(R.drawable.image_empty).showImageOnFail(R.drawable.image_failed).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(context.getApplicationContext()).defaultDisplayImageOptions(options).threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(loaderConfig);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request code 1 shows the bind toast only on RESULT_OK. Other codes are ignored.
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(context, getString(R.string.bind_toast), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
