/*
 * Shared base that holds static state for the portal and account helpers: one preference store,
 * the application context, a cached thread pool and the telephony identifiers. Each is set up by
 * the first constructor call that finds it missing. The static readers pull location, user ID and
 * token from the store. getCurrentLocation checks three cached sources in a fixed order. It
 * returns the first fresh one, then the first stale one, and finally a stored default.
 */
package com.pelsabex.android.sdk.service.account;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.model.LocationInfo;
import com.pelsabex.android.sdk.portal.PortalHelper;

import com.pelsabex.yiwifi.data.PreferenceStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Portal Credentials
 * 
 */
public class PortalBase {
	
	/**
	 * These fields are static, so every instance shares the same store, context and executor, and
	 * the first context passed in is the one kept.
	 */
	protected static PreferenceStore store;
	protected static Context appContext;
	
	protected static ExecutorService executor;
	
	protected static String deviceId;
	protected static String subscriberId;
	
	public PortalBase(Context context) {
		if (appContext == null) {
			appContext = context;
		}
		
		if (store == null) {
			store = new PreferenceStore(context);
		}
		
		// 硬件设备信息
		if (PortalHelper.isBlank(deviceId) || PortalHelper.isBlank(subscriberId)) {
			// The identifiers are read again whenever either one is blank, so a device that
			// reports none queries TelephonyManager on every construction.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			subscriberId = tm.getSubscriberId();
		}
		
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
	}
	
	/**
	 * 发送消息
	 */
	public static void sendMessage(Handler handler, int messageId) {
		if (handler != null) {
			handler.sendEmptyMessage(messageId);
		}
	}
	
	/**
	 * 获取当前归属地
	 */
	public static String getCurrentLocation() {
		// Example, assuming a one-hour lifetime: with a CMCC entry 2 hours old and a portal entry
		// 10 minutes old, the portal province is returned. If all three entries were stale, the
		// CMCC province would win in the second pass.
		LocationInfo locationCmcc = null;
		LocationInfo locationPortal = null;
		
		long now = System.currentTimeMillis();
		
		// store must already exist, so a PortalBase has to be constructed before any static reader
		// here is called.
		String infoCmcc = store.getString("pref_current_location_cmccacname", "");
		if (!PortalHelper.isBlank(infoCmcc)) {
			locationCmcc = new LocationInfo();
			locationCmcc.fromJson(infoCmcc);
			
			// 检验有效期
			if (now - locationCmcc.lastUpdated < AppConstants.locationLifetimeMs) {
				if (!PortalHelper.isBlank(locationCmcc.province)) {
					return locationCmcc.province;
				}
			}
		}
		
		String infoPortal = store.getString("pref_current_location_portal_url", "");
		if (!PortalHelper.isBlank(infoPortal)) {
			locationPortal = new LocationInfo();
			locationPortal.fromJson(infoPortal);
			
			// 检验有效期
			if (now - locationPortal.lastUpdated < AppConstants.locationLifetimeMs) {
				if (!PortalHelper.isBlank(locationPortal.province)) {
					return locationPortal.province;
				}
			}
		}
		
		LocationInfo locationInfo = null;
		
		String infoJson = store.getString("pref_current_location_sina", "");
		if (!PortalHelper.isBlank(infoJson)) {
			locationInfo = new LocationInfo();
			locationInfo.fromJson(infoJson);
			
			// 检验有效期
			if (now - locationInfo.lastUpdated < AppConstants.locationLifetimeMs) {
				if (!PortalHelper.isBlank(locationInfo.province)) {
					return locationInfo.province;
				}
			}
		}
		
		if (locationCmcc != null && !PortalHelper.isBlank(locationCmcc.province)) {
			return locationCmcc.province;
		}
		
		if (locationPortal != null && !PortalHelper.isBlank(locationPortal.province)) {
			return locationPortal.province;
		}
		
		if (locationInfo != null && !PortalHelper.isBlank(locationInfo.province)) {
			return locationInfo.province;
		}
		
		return store.getString("pref_current_location_default", "qg");
	}
	
	/**
	 * CMCC归属地
	 */
	public static String getCmccLocationName() {
		String infoCmcc = store.getString("pref_current_location_cmccacname", "");
		if (!PortalHelper.isBlank(infoCmcc)) {
			LocationInfo locationCmcc = new LocationInfo();
			locationCmcc.fromJson(infoCmcc);
			
			// Only the city field is used; a missing entry or a blank city gives an empty string.
			if (!PortalHelper.isBlank(locationCmcc.city)) {
				return locationCmcc.city;
			}
		}
		
		return "";
	}
	
	public static String getCurrentUserId() {
		return store.getString(PrefKeys.prefAppCurrentUserId, "");
	}
	
	/**
	 * 是否有保存的Token
	 */
	protected static boolean hasSavedToken() {
		String token = store.getString(PrefKeys.prefClientOpenUuid, "");
		if (token == null || "".equals(token)) {
			return false;
		}
		return true;
	}
	
	/**
	 * 获取Token
	 */
	protected static String getToken() {
		return store.getString(PrefKeys.prefClientOpenUuid, "");
	}
	
	/**
	 * Token后缀
	 */
	public final String getTokenSuffix() {
		String token = getToken();
		if ("".equals(token)) { // 没有保存的Token
			return "";
		} else {
			// Returns the last 8 characters; for example, a 36-character token gives characters 28
			// through 35.
			return token.substring(token.length() - 8, token.length());
		}
	}
}
