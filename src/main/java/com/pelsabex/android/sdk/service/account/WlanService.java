/*
 * Logs a device in and out of carrier Wi-Fi portals and keeps the results for later calls.
 * performLogin runs a WlanProtocol and writes its outcome into the shared AppState.stateMap. It
 * also saves the logout URL in store under PrefKeys.prefLogoutUrlPrefix plus the SSID, which
 * logout later reads and clears. The start methods hand work to task classes, either on new
 * maximum-priority threads or on the inherited executor, and those tasks report through a Handler.
 * loginWithPortal and the ChinaUnicom logout path use a WebProtocol from WlanSupportDao and
 * WebLoginHandler instead. saveAcLocation derives a province and city from the portal's wlanacname
 * value and stores them as JSON.
 */
package com.pelsabex.android.sdk.service.account;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.i.WlanProtocol;
import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.config.RegionData;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.login.LoginInfo;
import com.pelsabex.android.sdk.login.WebLoginHandler;
import com.pelsabex.android.sdk.model.LocationInfo;
import com.pelsabex.android.sdk.model.WebForm;
import com.pelsabex.android.sdk.model.WebProtocol;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.portal.PortalHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WlanService extends PortalBase {

	long baseDelayMillis = 3000L;

	/**
	 * Looks up the WebProtocol for an SSID and province, for loginWithPortal and the ChinaUnicom
	 * path of logout.
	 */
	private WlanSupportDao config;

	public WlanService(Context context) {
		super(context);
		config = new WlanSupportDao(context);
	}

	/**
	 * 从认证地址中的wlanacname解析当前位置并保存
	 */
	static void saveAcLocation(WlanService service, Context context, String url) {
		// A null or empty url leaves the stored location unchanged. Any exception inside is logged
		// and swallowed, so callers never see a parse failure.
		if (url != null && !"".equals(url)) {
			try {
				String acName = "";
				if (url.startsWith("http")) {
					// Lookbehind and lookahead capture the shortest non-blank text between
					// "wlanacname=" and the next '&'. If the parameter comes last, with no '&'
					// after it, nothing matches and the location is taken from the portal host on
					// a background thread instead.
					Matcher matcher = Pattern.compile("(?<=wlanacname=)\\S*?(?=&)",
							Pattern.CASE_INSENSITIVE).matcher(url);
					if (matcher.find()) {
						acName = matcher.group();
					} else {
						new Thread(new LocationUpdateTask(service, url)).start();
					}
				} else {
					// A string that does not start with "http" is handed to
					// PortalHelper.findFormByNameOrId, and the form's wlanacname attribute is
					// used; a null form leaves acName empty and nothing is saved.
					WebForm info = PortalHelper.findFormByNameOrId(url, "");
					if (info != null) {
						acName = (String) info.attributes.get("wlanacname");
					}
				}
				if (!PortalHelper.isBlank(acName)) {
					// The name is split on dots and needs at least three parts. For "a.b.c" the
					// city code is "b" with its name from cityNames, and the province code is
					// areaCodeRegions["c"] with its name from provinceNames. With fewer parts
					// nothing is saved.
					String[] parts = acName.split("[.]");
					if (parts.length >= 3) {
						String province = (String) RegionData.areaCodeRegions.get(parts[2]);
						String cityCode = parts[1];
						String cityName = (String) RegionData.cityNames.get(parts[1]);
						LocationInfo location = new LocationInfo();
						location.province = province;
						location.provinceName = (String) RegionData.provinceNames.get(province);
						if (cityCode != null) {
							location.city = cityCode;
							location.cityName = cityName;
						}
						// The saved JSON carries the time of this update along with the region
						// fields.
						location.lastUpdated = System.currentTimeMillis();
						String serialized = location.toJson();
						store.putString("pref_current_location_cmccacname", serialized);
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * 
	 * @param operator
	 */
	public static void cancelTimeoutAlarm(String operator) {

		// Each known SSID maps to its own PortalHelper shared field. An unknown SSID is ignored
		// silently. A null operator throws NullPointerException.
		if (operator.equals("CMCC")) {
			PortalHelper.cancelAlarm(appContext, PortalHelper.actionUsedWlanTimeoutCmcc,
					operator);
		} else if (operator.equals("CMCC-WEB")) {
			PortalHelper.cancelAlarm(appContext, PortalHelper.actionUsedWlanTimeoutCmccWeb, operator);
		} else if (operator.equals("CMCC-EDU")) {
			PortalHelper.cancelAlarm(appContext, PortalHelper.actionUsedWlanTimeoutCmccEdu, operator);
		} else if (operator.equals("ChinaNet")) {
			PortalHelper.cancelAlarm(appContext, PortalHelper.actionUsedWlanTimeoutChinaNet, operator);
		} else if (operator.equals("ChinaNet-Edu")) {
			PortalHelper.cancelAlarm(appContext, PortalHelper.actionUsedWlanTimeoutChinaNetEdu, operator);
		} else if (operator.equals("ChinaUnicom")) {
			PortalHelper.cancelAlarm(appContext, PortalHelper.actionUsedWlanTimeoutChinaUnicom, operator);
		}

	}

	/**
	 * 
	 * @param operator
	 * @param delaySeconds
	 */
	public static void scheduleTimeoutAlarm(String operator, int delaySeconds) {

		// Uses the same SSID-to-field mapping as cancelTimeoutAlarm, so the two methods must be
		// changed together.
		if (operator.equals("CMCC")) {
			PortalHelper.scheduleAlarm(appContext, PortalHelper.actionUsedWlanTimeoutCmcc, operator,
					delaySeconds);
		} else if (operator.equals("CMCC-WEB")) {
			PortalHelper.scheduleAlarm(appContext, PortalHelper.actionUsedWlanTimeoutCmccWeb,
					operator, delaySeconds);
		} else if (operator.equals("CMCC-EDU")) {
			PortalHelper.scheduleAlarm(appContext, PortalHelper.actionUsedWlanTimeoutCmccEdu,
					operator, delaySeconds);
		} else if (operator.equals("ChinaNet")) {
			PortalHelper.scheduleAlarm(appContext, PortalHelper.actionUsedWlanTimeoutChinaNet,
					operator, delaySeconds);
		} else if (operator.equals("ChinaNet-Edu")) {
			PortalHelper.scheduleAlarm(appContext, PortalHelper.actionUsedWlanTimeoutChinaNetEdu,
					operator, delaySeconds);
		} else if (operator.equals("ChinaUnicom")) {
			PortalHelper.scheduleAlarm(appContext, PortalHelper.actionUsedWlanTimeoutChinaUnicom,
					operator, delaySeconds);
		}

	}

	/***
	 * 执行wlan登录
	 * 
	 * @param ssId
	 *            wlan的ssid
	 * @param info
	 *            网络检测中获取的Wlan信息
	 * @param account
	 *            用户名
	 * @param password
	 *            密码
	 * @return 登录结果码
	 */
	public final int performLogin(String ssId, LoginInfo info, String account,
			String password) {

		int loginCode;
		// info supplies both the protocol object and the redirect URL found during the network
		// check. After login, that same object answers the opCode, opReason, wlanHost and
		// extraInfo getters.
		WlanProtocol protocol = info.protocol;
		String redirectUrl = info.loginUrl;
		/* 执行wlan登录 */
		loginCode = protocol.login(account, password, redirectUrl);

		Logger.info("loginCode:" + loginCode);
		Logger.info(
				"opCode:" + protocol.getOpcode());
		Logger.info(
				"opReason:" + protocol.getOpReason());
		Logger.info(
				"wlanHost:" + protocol.getWlanHost());
		Logger.info(
				"extraInfo:" + protocol.getExtraInfo());
		// These keys overwrite whatever an earlier attempt left in stateMap. status holds the
		// login code as decimal text; a code of 200 becomes "200".
		AppState.getInstance(appContext).stateMap.put("ssid", ssId);
		AppState.getInstance(appContext).stateMap.put("status", loginCode + "");
		AppState.getInstance(appContext).stateMap
				.put("opCode", protocol.getOpcode());
		AppState.getInstance(appContext).stateMap
				.put("opReason", protocol.getOpReason());
		AppState.getInstance(appContext).stateMap
				.put("wlanHost", protocol.getWlanHost());
		AppState.getInstance(appContext).stateMap
				.put("extraInfo", protocol.getExtraInfo());

		/* 登录成功 */
		if (loginCode == AppConstants.msgDone) {

			AppState.getInstance(appContext).stateMap
					.put("logoutUrl", protocol.getLogoutUrl());
			AppState.getInstance(appContext).stateMap.put("province", getCurrentLocation());
			// The logout URL is saved per SSID, and only on success, so that logout(ssid) can read
			// it later.
			store.putString(PrefKeys.prefLogoutUrlPrefix + ssId,
					protocol.getLogoutUrl());

		} else {
			// On failure the login URL from info is kept as redirectContent, and no logout URL is
			// saved.
			AppState.getInstance(appContext).stateMap
					.put("redirectContent", info.loginUrl);
		}

		return loginCode;
	}

	public final void startNetworkCheck(long delayMillis, Handler callback,
			boolean... checkFlags) {

		// loginInProgress acts as a guard: while it is true, further calls return at once without
		// starting a task or telling callback. This method sets the flag but never clears it.
		if (!AppState.getInstance(appContext).loginInProgress) {

			AppState.getInstance(appContext).loginInProgress = true;

			NetworkCheckTask loginTask = new NetworkCheckTask(this,
					delayMillis, checkFlags, callback);
			Thread loginThread = new Thread(loginTask);
			loginThread.setPriority(Thread.MAX_PRIORITY);
			loginThread.start();
		}
	}

	public final void startLogout(String taskId, String ssid, String logoutUrl,
			Handler callback) {
		Logger.debug("Debug: doLogoutTask");
		LogoutTask task = new LogoutTask(this, ssid, logoutUrl, taskId,
				callback);
		// Unlike the login starters, logout runs on the executor inherited from PortalBase and
		// does not clear stateMap.
		this.executor.submit(task);
	}

	public final void startBindLogin(String ssId, String username, String password,
			String url, Handler callback) {
		Logger.debug("wlanService: bindLogin");
		// Clearing stateMap first keeps the task's results from mixing with keys left by an
		// earlier attempt.
		AppState.getInstance(appContext).stateMap.clear();
		AdaptedLoginTask task = new AdaptedLoginTask(this, ssId, url,
				callback, username, password);

		Thread loginThread = new Thread(task);
		loginThread.setPriority(Thread.MAX_PRIORITY);
		loginThread.start();

	}

	public final void startAuthenticate(String ssid, String province,
			String url, String username, String password,
			Handler callback) {
		Logger.debug("do authenticate");
		// Works like startBindLogin, except that the task also receives the province.
		AppState.getInstance(appContext).stateMap.clear();
		LoginTask task = new LoginTask(this, ssid, province, url,
				callback, username, password);

		Thread loginThread = new Thread(task);
		loginThread.setPriority(Thread.MAX_PRIORITY);
		loginThread.start();

	}

	/**
	 * 通过网页登录
	 * 
	 * @param ssId
	 *            wlan的ssid
	 * @param province
	 *            省份
	 * @param callbackUrl
	 *            跳转的url
	 * @param account
	 *            用户账号
	 * @param password
	 *            用户密码
	 * @param callback
	 *            回调handler
	 */
	public final void loginWithPortal(String ssId,
			String province, String callbackUrl, String account,
			String password, Handler callback) {

		AppState.getInstance(appContext).stateMap.clear();
		// A missing protocol for this SSID and province is reported as message 530 on callback,
		// and no login is attempted.
		WebProtocol protocol = config.findWebProtocol(ssId, province);

		if (protocol == null) {
			callback.sendEmptyMessage(530);
		} else {

			// Only "ChinaUnicom" does any work; the other listed SSIDs and any unknown one send
			// callback no message. A null ssId throws NullPointerException here.
			switch (ssId) {

			case "CMCC":

				break;

			case "CMCC-WEB":

				break;

			case "ChinaNet":

				break;
			case "ChinaUnicom":
				
				// For "bob@gd", name is "bob" and domain is "gd". Without '@', indexOf returns -1,
				// and both name and domain are the whole account.
				String domain = account.substring(account.indexOf("@") + 1);
				String name = account.indexOf("@") < 0 ? account : account.substring(0, account.indexOf("@"));
				
				// loginJs serves as a format string filled with name, password and domain in that
				// order, each escaped first. The filled script replaces the template on this
				// protocol object before WebLoginHandler starts the pre-login step.
				protocol.loginJs = String.format(protocol.loginJs, escapeJsString(name),
						escapeJsString(password), escapeJsString(domain));
				new WebLoginHandler(appContext).startPreLogin(protocol, callback);

				break;
			}
		}

	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '@' || c == '.'
					|| c == '_' || c == '-') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public final boolean logout(String ssid) {
		boolean isSuccessful = false;
		WlanProtocol protocol = null;
		// The empty default sends an SSID with no saved logout URL to the else branch.
		String logoutUrl = store.getString(PrefKeys.prefLogoutUrlPrefix + ssid, "");

		if (!PortalHelper.isBlank(logoutUrl)) {
			protocol = PortalHelper.findProtocol(ssid, logoutUrl);
			if (protocol != null) {
				// The saved URL is cleared only when protocol.logout reports success, so a failed
				// logout can be retried with the same URL. A null protocol leaves the result
				// false.
				isSuccessful = protocol.logout(logoutUrl);
				if (isSuccessful)
					store.putString(PrefKeys.prefLogoutUrlPrefix + ssid, "");
			}
		} else if (ssid.equals("ChinaUnicom")) {
			// Without a saved URL, only ChinaUnicom has a fallback, which uses getCurrentLocation
			// as the province; any other SSID returns false.
			String province = getCurrentLocation();
			WebProtocol webProtocol = config.findWebProtocol(ssid,
					province);
			if (webProtocol == null) {
				// No web protocol for this province: the logout fails.
				return false;
			} else {

				switch (ssid) {

				case "CMCC":

					break;

				case "CMCC-WEB":

					break;

				case "ChinaNet":

					break;
				case "ChinaUnicom":
					// The web pre-logout starts with a null callback and its result is not
					// awaited, so this path returns false even after starting it.
					new WebLoginHandler(appContext).startPreLogout(webProtocol, null);
					break;
				}
			}
		}

		return isSuccessful;
	}

}
