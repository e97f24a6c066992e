/*
 * Logs a device onto a WLAN captive portal and off again. login first runs a client-style flow: it
 * probes a URL, follows redirect forms and meta refreshes to a login form, posts credentials and
 * reads a result code from the reply. If that finds no usable page (-98) or stops on a rooted
 * device (-100), login retries with a browser-style form post. Each attempt writes opcode, reason,
 * host, logout URL and extra info into shared fields, which the getters report later. The fields
 * are not cleared between calls, so an attempt that stops early can leave values from an earlier
 * one.
 */
package com.pelsabex.android.sdk.login;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.model.WebForm;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.network.NetworkChecker;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.i.WlanProtocol;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WlanLoginClient implements WlanProtocol {
	private String logoutUrl = "";
	/**
	 * Stays -1 until a flow assigns it; getOpcode reports it as a decimal string.
	 */
	private int opcode = -1;
	private String opReason = "";
	private String wlanHost = "";
	private String extraInfo = "";

	/**
	 * 通过e客户portal登录
	 * 
	 * @param username
	 * @param password
	 * @return int 0 成功， < 0失败， -98没有可用的portal页面，-100 已root且登录地址不是https
	 */
	private int loginByPortal(String username, String password) {
		int result = -1;
		// Cookies are cleared first, so this attempt does not send cookies left from an earlier
		// session.
		HttpUtils.clearCookies();
		Map<String, String> requestResult = PortalHelper.fetchPage(
				NetworkChecker.buildProbeUrl());
		// Only status "200" is accepted here. Any other status gives -98, which makes login fall
		// back to the web flow.
		if (!"200".equals(requestResult.get("status"))) {
			result = -98;
			return result;
		}
		String html = requestResult.get("html");
		WebForm form = findLoginForm(html);
		if (form == null) {
			result = -98;
			return result;
		}
		form.attributes.put("forceflag", "1");
		form.attributes.put("clienttype", AppConfig.clientType);
		form.attributes.put("actiontype", "LOGIN");
		form.attributes.put("USER", username);
		form.attributes.put("PWD", password);
		String postBody = PortalHelper.buildQueryString(form.attributes, new boolean[]{true});
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", AppConfig.eclientUserAgent);
		try {
			// The host is recorded before the rooted check, so getWlanHost has it even when the
			// attempt ends with -100. A malformed action keeps the previous host.
			wlanHost = new URL(form.action).getHost();
		} catch (MalformedURLException e) {
			// nothing
		}
		boolean rooted = AppState.isRooted();
		Logger.trace("phone is rooted=" + rooted);
		// On a rooted device, credentials go only to an https action. Otherwise the result is
		// -100, and the web flow then applies the same check.
		if (rooted && !form.action.toLowerCase(Locale.getDefault()).startsWith("https")) {
			opcode = -100;
			result = opcode;
			return result;
		}
		requestResult = HttpUtils.postForMap(form.action, postBody, headers);
		html = requestResult.get("html");
		if (PortalHelper.isBlank(html)) {
			result = -98;
			return result;
		}
		String[] opcodeRet = PortalHelper.parseCmcccsComment(html);
		if (opcodeRet == null) {
			result = -98;
			return result;
		}
		// "[0-9]*" also matches an empty code. An empty code, or one too large for int, throws
		// inside valueOf; the exception is swallowed, so opcode keeps its earlier value.
		if (opcodeRet[0].matches("[0-9]*")) {
			try {
				opcode = Integer.valueOf(opcodeRet[0]);
			} catch (NumberFormatException ne) {
			}
		}
		opReason = opcodeRet[1];
		Logger.trace(opcode + "," + opReason);
		// On success, the logout URL is built from the reply's form with USER and PWD removed, so
		// it carries no credentials.
		if (opcode == 0) {
			WebForm logoutForm = PortalHelper.findFormByNameOrId(html, "loginform");
			if (logoutForm == null) {
				logoutForm = PortalHelper.findFormByNameOrId(html, "");
			}
			if (logoutForm != null) {
				logoutForm.attributes.remove("USER");
				logoutForm.attributes.remove("PWD");
				logoutUrl = logoutForm.buildUrl();
			}
			Logger.trace("logoutUrl:" + logoutUrl);
		}
		result = opcode;
		return result;
	}

	/**
	 * 跟随表单跳转和meta刷新，直到出现登录页面，返回其登录表单；至多跟随20页
	 */
	private WebForm findLoginForm(String html) {
		String refreshUrl = null;
		WebForm form = null;
		// Follows at most 20 pages. form is assigned only just before a return, so running out of
		// hops returns null, which loginByPortal turns into -98.
		for (int hops = 0; hops < 20; hops++) {
			if (PortalHelper.isBlank(html)) {
				return form;
			}
			if (PortalHelper.isLoginRequest(html)) {
				form = PortalHelper.findFormByNameOrId(html, "loginform");
				if (form == null) {
					form = PortalHelper.findFormByNameOrId(html, "");
				}
				return form;
			} else if (PortalHelper.isLoginResponse(html)) {
				form = PortalHelper.findFormByNameOrId(html, "loginform");
				if (form == null) {
					form = PortalHelper.findFormByNameOrId(html, "");
				}
				return form;
			} else {
				// Any other page's first form is treated as an auto-submit redirect and posted to
				// its action. Without such a form, a meta refresh is fetched with GET instead.
				WebForm redirectForm = PortalHelper.findFormByNameOrId(html, "");
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", AppConfig.redirectUserAgent);
				if (redirectForm != null) {
					refreshUrl = redirectForm.buildUrl();
					Logger.debug("CMCC redirectUrl= " + refreshUrl);
					String requestBody = PortalHelper.buildQueryString(redirectForm.attributes);
					// If the redirect form builds no URL, the search stops and returns null.
					if (refreshUrl != null) {
						html = HttpUtils.postHtml(redirectForm.action, requestBody, headers);
						continue;
					} else {
						return form;
					}
				} else {
					refreshUrl = PortalHelper.extractMetaRefresh(html);
					Logger.debug("CMCC refreshUrl= " + refreshUrl);
					if (refreshUrl == null || "".equals(refreshUrl)) {
						return form;
					}
					html = HttpUtils.getHtml(refreshUrl, headers);
				}
			}
		}
		return form;
	}

	/**
	 * 通过浏览器登录
	 * 
	 * @param username
	 * @param password
	 * @return int 0 成功，-98 没有登录表单，-99 登录失败，-100 已root且登录地址不是https
	 */
	private int loginByWeb(String username, String password) {
		int result = -1;
		HttpUtils.clearCookies();
		Map<String, String> requestResult = PortalHelper.fetchPage(
				NetworkChecker.buildProbeUrl(), AppConfig.browserUserAgent);
		// Unlike the portal flow, any status value is accepted here, as long as the key is
		// present.
		if (!requestResult.containsKey("status")) {
			result = -98;
			return result;
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", AppConfig.browserUserAgent);
		String html = requestResult.get("html");
		// The final page URL is kept so that findScriptUrl can resolve the logout address against
		// it.
		String formUrl = requestResult.get("URL");
		WebForm form = PortalHelper.findFormByNameOrId(html, "loginform");
		if (form == null) {
			result = -98;
			return result;
		}
		try {
			wlanHost = new URL(form.action).getHost();
		} catch (MalformedURLException e) {
			// nothing
		}
		boolean rooted = AppState.isRooted();
		Logger.trace("phone is rooted=" + rooted);
		if (rooted && !form.action.toLowerCase(Locale.getDefault()).startsWith("https")) {
			opcode = -100;
			result = opcode;
			return result;
		}
		form.attributes.put("username", username);
		form.attributes.put("password", password);
		String requestBody = PortalHelper.buildQueryString(form.attributes, new boolean[]{true});
		requestResult = HttpUtils.postForMap(form.action, requestBody, headers);
		html = requestResult.get("html");
		// Success is judged only by a "logoutForm" in the reply. If it is absent, opcode becomes
		// 1105, the reason comes from the "#error" element's text, and the method returns -99.
		WebForm logoutForm = PortalHelper.findFormByNameOrId(html, "logoutForm");
		if (logoutForm == null) {
			opcode = 1105;
			opReason = PortalHelper.extractElementText("#error", html);
			result = -99;
			return result;
		} else {
			Logger.debug("Login By web success:" + logoutForm.toString());
			try {
				// If resolving the URL fails, the exception is printed, logoutUrl keeps its
				// earlier value, and the login still counts as successful.
				logoutUrl = PortalHelper.findScriptUrl(formUrl, html, logoutForm.action);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			Logger.debug("logoutUrl=" + logoutUrl);
			opcode = 0;
			extraInfo = PortalHelper.findSelfServiceUrl(html);
			result = opcode;
			return result;
		}
	}

	@Override
	public String getExtraInfo() {
		return extraInfo;
	}

	@Override
	public String getLogoutUrl() {
		return logoutUrl;
	}

	@Override
	public String getOpReason() {
		return opReason;
	}

	@Override
	public String getOpcode() {
		return opcode + "";
	}

	@Override
	public String getWlanHost() {
		return wlanHost;
	}

	/**
	 * 开始登陆，先通过portal登录，失败时再通过浏览器登录
	 *
	 * @param username
	 * @param password
	 */
	@Override
	public int login(String username, String password, String portalUrl, String... params) {
		// Maps the codes to messages. Portal 0 gives msgDone. Portal -98 or -100 runs the web
		// flow, where 0 gives msgDone. Other portal codes skip the web flow. Example: portal -100,
		// then web -98, gives msgRetry; web -99 gives msgAuthenticate.
		int result = -1;
		try {
			result = loginByPortal(username, password);
			if (result == 0) {
				return AppConstants.msgDone;
			} else if (result == -98 || result == -100) {
				result = loginByWeb(username, password);
				if (result == 0) {
					return AppConstants.msgDone;
				}
			}
		} catch (Exception e) {
			// If loginByPortal throws, result is still -1, so the caller gets msgAuthenticate
			// rather than msgRetry.
			Logger.logException(e);
		}
		if (result == -98) {
			return AppConstants.msgRetry;
		}
		return AppConstants.msgAuthenticate;
	}

	/**
	 * logout
	 *
	 * @param logoutUrl
	 * @return boolean true 下线成功，false 下线失败
	 */
	@Override
	public boolean logout(String logoutUrl) {
		try {
			// Servlet-style URLs are posted as they are, with no body. Success means the reply
			// contains the success message.
			if (logoutUrl.contains("LogoutServlet")) {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", AppConfig.browserUserAgent);
				String html = HttpUtils.postHtml(logoutUrl, null, headers);
				if (!PortalHelper.isBlank(html) && html.contains("下线成功!")) {
					return true;
				} else {
					return false;
				}
			}
			URL url = new URL(logoutUrl);
			Logger.trace("eclient logoutUrl:" + logoutUrl);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", AppConfig.eclientUserAgent);
			String params = url.getQuery();
			// Splits off the query for use as the post body. For ".../logout?a=1&b=2", params is
			// "a=1&b=2" and the request URL is the part before "?". With no query, getQuery gives
			// null, nothing is stripped, and the body is null.
			String requestUrl = logoutUrl.replace("?" + params, "");
			String html = HttpUtils.postHtml(requestUrl, params, headers);
			if (PortalHelper.isBlank(html)) {
				return false;
			}
			String[] opcodeRet = PortalHelper.parseCmcccsComment(html);
			if (opcodeRet == null) {
				return false;
			}
			// Unlike the login check, "+" needs at least one digit. A non-numeric code returns
			// false without touching opcode.
			if (opcodeRet[0].matches("[0-9]+")) {
				try {
					opcode = Integer.valueOf(opcodeRet[0]);
				} catch (NumberFormatException ne) {
				}
				if (opcode == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			// Any failure, including a null or malformed logoutUrl, is logged and reported as
			// false.
			Logger.logException(e);
			return false;
		}
	}
}
