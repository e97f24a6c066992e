/*
 * Manages the broadcast receivers and foreground notification of an Android Service. The
 * constructor builds five receivers and a PreferenceStore on the application context.
 * registerReceivers binds them to connectivity, Wi-Fi, scan, portal timeout, location and screen
 * actions. unregisterReceivers must only follow it, since Context.unregisterReceiver throws
 * IllegalArgumentException for a receiver that is not registered. startForegroundNotice and
 * stopForegroundNotice wrap Service.startForeground and stopForeground, the first gated by a
 * stored preference.
 */
package com.pelsabex.android.sdk.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.broadcast.DonkeyBroadcast;
import com.pelsabex.android.sdk.broadcast.LocationBroadcast;
import com.pelsabex.android.sdk.broadcast.NetworkBroadcast;
import com.pelsabex.android.sdk.broadcast.ScreenBroadcast;
import com.pelsabex.android.sdk.broadcast.ScanResultBroadcast;

import com.pelsabex.yiwifi.data.PreferenceStore;

/**
 * 接收器管理类
 *
 */
public final class ServiceReceiverManager {

	/**
	 * 应用程序上下文
	 */
	private Context context;
	/**
	 * 服务类
	 */
	private Service service;
	/**
	 * preference
	 */
	private PreferenceStore prefs;
	/**
	 * 网络状态变化接收器
	 */
	private BroadcastReceiver networkReceiver;
	/**
	 * 获取到定位消息接收器
	 */
	private BroadcastReceiver locationReceiver;
	/**
	 * 定制广播接收器
	 */
	private BroadcastReceiver donkeyReceiver;
	/**
	 * 锁屏广播接收器
	 */
	private BroadcastReceiver screenReceiver;
	/**
	 * 扫描完成接收器
	 */
	private BroadcastReceiver scanReceiver;
		
	/**
	 * 构造函数
	 * @param service 服务类 
	 */
	public ServiceReceiverManager(Service service) {
		
		// Registration and unregistration both go through this application context, so they match.
		this.context = service.getApplicationContext();
		
		this.service = service;
		
		this.prefs = new PreferenceStore(context);
		
		this.networkReceiver = new NetworkBroadcast();

		this.locationReceiver = new LocationBroadcast();

		this.donkeyReceiver = new DonkeyBroadcast();

        this.screenReceiver = new ScreenBroadcast();
        
        this.scanReceiver = new ScanResultBroadcast();
	}
	
	/**
	 * 注册广播
	 */
	public final void registerReceivers() {
		
		//网络连接状态广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		this.context.registerReceiver(networkReceiver, filter);
		
		//扫描结果广播
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// scanReceiver is registered with the same filter object after the scan action was added,
		// so it receives connectivity, Wi-Fi state and scan-result broadcasts.
		this.context.registerReceiver(scanReceiver, filter);
		
		//服务内部广播
		IntentFilter donkeyFilter = new IntentFilter();
		// Seven portal timeout actions from PortalHelper all go to the one DonkeyBroadcast
		// receiver.
		donkeyFilter.addAction(PortalHelper.actionUsedWlanTimeout);
		donkeyFilter.addAction(PortalHelper.actionUsedWlanTimeoutCmcc);
		donkeyFilter.addAction(PortalHelper.actionUsedWlanTimeoutCmccWeb);
		donkeyFilter.addAction(PortalHelper.actionUsedWlanTimeoutCmccEdu);
		donkeyFilter.addAction(PortalHelper.actionUsedWlanTimeoutChinaNet);
		donkeyFilter.addAction(PortalHelper.actionUsedWlanTimeoutChinaNetEdu);
		donkeyFilter.addAction(PortalHelper.actionUsedWlanTimeoutChinaUnicom);
		this.context.registerReceiver(donkeyReceiver, donkeyFilter);
		
		IntentFilter locationFilter = new IntentFilter();
		locationFilter.addAction(PortalHelper.actionSinaLocationReceived);
		this.context.registerReceiver(locationReceiver, locationFilter);
		
		//锁屏广播
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		// Screen on, screen off and user-present events share the screen receiver.
		this.context.registerReceiver(screenReceiver, screenFilter);
	}
	
	/**
	 * 服务前台显示
	 */
	public final void startForegroundNotice(int iconId, String contentTitle, String contentText) {
		Logger.debug("service run in foreground");
		// The preference defaults to true when unset; when it is false no notification is posted
		// and startForeground is not called.
		if (this.prefs.getBoolean(PrefKeys.prefNotifyWlanConnected, true)) {

			Intent intent = new Intent(PortalHelper.actionWlanNotification);
			
			// Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent
			// and update it rather than create another.
			PendingIntent contentIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// 设置状态
			Notification statusNotification = new Notification();
	        statusNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
	        statusNotification.icon = iconId;
			// 必须设置通知显示数据
			statusNotification.setLatestEventInfo(this.context, contentTitle, contentText, contentIntent);
			// Calling again with the same foregroundNotificationId replaces the notification
			// shown.
			this.service.startForeground(AppConstants.foregroundNotificationId, statusNotification);
		}
	}
	
	/**
	 * 取消接收器注册
	 */
	public final void unregisterReceivers() {
		// An exception from any call stops the calls after it, leaving later receivers registered.
		this.context.unregisterReceiver(this.networkReceiver);
		this.context.unregisterReceiver(this.scanReceiver);
		this.context.unregisterReceiver(this.locationReceiver);
		this.context.unregisterReceiver(this.donkeyReceiver);
		this.context.unregisterReceiver(this.screenReceiver);
	}

    public final void stopForegroundNotice() {
        // Passing true also removes the foreground notification.
        this.service.stopForeground(true);
    }
}
