/*
 * Facade that the service and its tasks call instead of the account, upload, scan, lookup and
 * portal helpers. The constructor builds a WifiNetworkManager, a WlanService, an IpLookup, a
 * WlanSupportDao, a WifiAccountService and an UploadService, all from the same context. Each
 * method then forwards to one of these helpers. Asynchronous operations take a Handler, which the
 * callee uses to report back. A few methods drop or fix arguments before forwarding. The
 * lock-release, alarm and location methods call static methods rather than the held instances.
 */
package com.pelsabex.android.sdk.service;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;

import com.pelsabex.android.sdk.service.account.IpLookup;
import com.pelsabex.android.sdk.service.account.UploadService;
import com.pelsabex.android.sdk.service.account.WifiAccountService;
import com.pelsabex.android.sdk.service.account.WifiNetworkManager;
import com.pelsabex.android.sdk.service.account.WlanService;
import com.pelsabex.android.sdk.service.account.WlanSupportDao;

import java.util.List;

/**
 * PelsaBex SDK
 * 
 */
public class WifiSdk {
	
	/**
	 * Each helper is assigned only in the constructor and never replaced, so every call on one
	 * WifiSdk reaches the same helper instances.
	 */
	private WifiNetworkManager wifiManager;
	private WlanService wlanService;
	private IpLookup ipLookup;
	private WlanSupportDao supportDao;
	private WifiAccountService accountService;
	private UploadService uploadService;
	
	public WifiSdk(Context context) {
		this.wifiManager = new WifiNetworkManager(context);
		this.wlanService = new WlanService(context);
		this.ipLookup = new IpLookup(context);
		this.supportDao = new WlanSupportDao(context);
		this.accountService = new WifiAccountService(context);
		this.uploadService = new UploadService(context);
	}
	
	/**
	 * 获取Token后缀
	 */
	public String getDeviceSuffix() {
		return this.accountService.getTokenSuffix();
	}

	/**
	 * 应用鉴权 (source 未使用, 固定传 1)
	 */
	public void appAuth(int source, Handler handler) {
		this.accountService.appAuth(1, handler);
	}
	
	/**
	 * 网络监听
	 */
	public void startNetworkMonitor(Handler handler) {
		// Paired with stopNetworkMonitor, which takes no handler; both forward to the same
		// accountService.
		this.accountService.startNetworkMonitor(handler);
	}
	
	public void init(Handler handler) {
		this.accountService.init(handler);
	}
	
	public void startAccount(String ssid, int startType, Handler handler) {
		this.accountService.startAccount(ssid, startType, handler);
	}
	
	public void uploadFileMetaAsync(String fileName, int fileSize, Handler handler) {
		this.uploadService.uploadFileMetaAsync(fileName, fileSize, handler);
	}

	public void stopAccount(String ssid, int stopType, Handler handler) {
		this.accountService.stopAccount(ssid, stopType, handler);
	}
	
	/**
	 * 检测SSID
	 */
	public boolean isSupported(String ssid) {
		// The answer comes from supportDao, which is also the object opened and closed by
		// openDatabase and closeDatabase.
		return this.supportDao.isSupported(ssid);
	}
	
	public void uploadFileAsync(String filePath, Handler handler) {
		this.uploadService.uploadFileAsync(filePath, handler);
	}

	public void releaseAccount(String ssid, int releaseCode, Handler handler) {
		// Only releaseCode and handler are forwarded; the ssid argument is not passed on.
		this.accountService.releaseAccount(releaseCode, handler);
	}
	
	/**
	 * DelayedLoginTask calls this with the service's loginHandler once it sees mobile data
	 * connected.
	 */
	public void requestAccount(String ssid, int requestType, Handler handler) {
		this.accountService.requestAccount(ssid, requestType, handler);
	}
	
	/**
	 * 续期
	 */
	public void renewAccount(String ssid, int renewType, int duration, Handler handler) {
		this.accountService.renewAccount(ssid, renewType, duration, handler);
	}
	
	public void getSession(String ssid, Handler handler) {
		this.accountService.getSession(ssid, handler);
	}
	
	/**
	 * Returns a raw List, so callers must cast each element themselves.
	 */
	public List getScanResults() {
		return this.wifiManager.getScanResults();
	}
	
	/**
	 * 当前SSID
	 */
	public String getWifiSsid() {
		// BackgroundLogoutTask reads this value and passes it straight to logout, so a null or
		// stale SSID reaches the logout unchanged.
		return this.wifiManager.getCurrentSsid();
	}
	
	/**
	 * 获取网络信息
	 */
	public NetworkInfo getNetworkInfo() {
		return this.wifiManager.getActiveNetworkInfo();
	}
	
	public boolean isWifiEnabled() {
		return this.wifiManager.isWifiEnabled();
	}
	
	/**
	 * WIFI是否已连接
	 */
	public boolean isWifiConnected() {
		return this.wifiManager.isWifiConnected();
	}
	
	/**
	 * 启动扫描.
	 */
	public void startWifiScan() {
		// StatusPollTask calls this every 8 seconds while the service's scanning flag stays set.
		this.wifiManager.startWifiScan();
	}
	
	/**
	 * 启用WifiLock
	 */
	public void acquireWifiLock(Context context) {
		this.wifiManager.acquireWifiLock(context);
	}
	
	/**
	 * 释放WifiLock
	 */
	public void releaseWifiLock(Context context) {
		// Unlike acquireWifiLock, which goes through the held wifiManager, release calls a static
		// WifiNetworkManager method and passes the context along.
		WifiNetworkManager.releaseWifiLock(context);
	}
	
	/**
	 * 移动网络 (参数未使用, 始终传 true)
	 */
	public void setMobileDataEnabled(boolean enabled) {
		this.wifiManager.setMobileDataEnabled(true);
	}
	
	/**
	 * Returns the background-data setting from wifiManager.
	 */
	public boolean isBackgroundDataEnabled() {
		return this.wifiManager.isBackgroundDataEnabled();
	}
	
	public boolean isMobileDataEnabled() {
		return this.wifiManager.isMobileDataEnabled();
	}
	
	/**
	 * DelayedLoginTask polls this about once a second, up to 30 times, to decide when to request
	 * an account.
	 */
	public boolean isMobileConnected() {
		return this.wifiManager.isMobileConnected();
	}
	
	public void startLookup() {
		this.ipLookup.startLookup();
	}
	
	/**
	 * 上传重试
	 */
	public void retryPendingUploads() {
		this.uploadService.retryPendingUploads();
	}
	
	/**
	 * 启动移动网络路由
	 */
	public void startRouting() {
		this.wifiManager.startRouting();
	}
	
	/**
	 * 停止移动网络路由
	 */
	public void stopRouting() {
		this.wifiManager.stopRouting();
	}
	
	/**
	 * The taskId and result here match the pair that LogoutTask places in its message bundle.
	 */
	public void logoutFinish(String taskId, boolean result) {
		this.accountService.logoutFinish(taskId, result);
	}
	
	/**
	 * 停止网络监听
	 */
	public void stopNetworkMonitor() {
		this.accountService.stopNetworkMonitor();
	}
	
	/**
	 * 获取当前归属地
	 */
	public String getCurrentLocation() {
		// The call is to a static method, so the result does not depend on this instance's
		// accountService; getCmccLocationName works the same way.
		return WifiAccountService.getCurrentLocation();
	}
	
	/**
	 * 获取CMCC归属地
	 */
	public String getCmccLocationName() {
		return WifiAccountService.getCmccLocationName();
	}
	
	public void startHeartbeat(Handler handler) {
		this.accountService.startHeartbeat(handler);
	}
	
	/**
	 * 打开数据库
	 */
	public void openDatabase() {
		this.supportDao.openDatabase();
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		this.supportDao.closeDatabase();
	}
	
	/**
	 * 取消计时提醒
	 */
	public void cancelTimeoutAlarm(String operator) {
		// Both alarm methods forward to static methods, so the instance's wlanService is not used.
		WlanService.cancelTimeoutAlarm(operator);
	}
	
	/**
	 * 设置计时提醒
	 */
	public void scheduleTimeoutAlarm(String operator, int delaySeconds) {
		WlanService.scheduleTimeoutAlarm(operator, delaySeconds);
	}
	
	/**
	 * Returns the WlanService result unchanged, and BackgroundLogoutTask turns it into message
	 * 1001 or 1005.
	 */
	public boolean logout(String ssid) {
		return this.wlanService.logout(ssid);
	}
	
	/**
	 * 延迟参数未使用, 固定为2000毫秒
	 */
	public void startNetworkCheck(long delayMillis, Handler handler, boolean... checkFlags) {
		// The delayMillis argument is ignored. The delay passed on is always 2000 ms, and the flags
		// are forwarded unchanged.
		this.wlanService.startNetworkCheck(2000, handler, checkFlags);
	}
	
	public void loginInBackground(Handler handler) {
		// Same path as startNetworkCheck, but with no delay and the first flag set to true.
		this.wlanService.startNetworkCheck(0, handler, true);
	}
	
	public void loginWithPortal(String ssid, String province, String url, String username, String password, Handler handler) {
		this.wlanService.loginWithPortal(ssid, province, url, username, password, handler);
	}
	
	/**
	 * authType 未使用
	 */
	public void bindLogin(String ssid, int authType, String username, String password, String url, Handler handler) {
		// When forwarded, url moves after username and password, so the callee's argument order
		// differs from this signature.
		this.wlanService.startBindLogin(ssid, username, password, url, handler);
	}
	
	/**
	 * 登出
	 */
	public void startLogout(String taskId, String ssid, String logoutUrl, Handler handler) {
		this.wlanService.startLogout(taskId, ssid, logoutUrl, handler);
	}
	
	/**
	 * No Handler is passed, so the caller gets no message back from this call.
	 */
	public void sendBindResult(String reportUrl, String ssid, String resultCode, String resultDesc, String logoutUrl) {
		this.accountService.sendBindResult(reportUrl, ssid, resultCode, resultDesc, logoutUrl);
	}

	/**
	 * Unlike loginWithPortal, this goes through startAuthenticate. Both pass the same six
	 * arguments in the same order.
	 */
	public void authenticate(String ssid,
			String province, String url, 
			String username, String password, Handler handler) {
		this.wlanService.startAuthenticate(ssid, province, url, username, password, handler);
	}
}
