/*
 * Reports a bind result to a report URL given by the caller, using a GET request, and keeps the
 * full URL in AppState.pendingUrls when no JSON-like reply comes back.
 * WifiAccountService.sendBindResult creates the task and runs it on the executor. Unlike the other
 * tasks it does not go through sendRequest, so the report is not wrapped in a signed BaseRequest
 * and no handler is notified.
 */
package com.pelsabex.android.sdk.service.account;

import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.portal.PortalHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/** 
 * 绑定结果任务，上报失败时保存链接
 */
final class BindResultTask implements Runnable {
	private final String resultCode;
	private final String resultDesc;
	private final String logoutUrl;
	private final String ssid;
	private final String reportUrl;

	BindResultTask(WifiAccountService owner, final String ssid, final String resultCode, final String resultDesc, final String logoutUrl,
			final String reportUrl) {
		this.ssid = ssid;
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
		this.logoutUrl = logoutUrl;
		this.reportUrl = reportUrl;
	}

	@Override
	public final void run() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		// These locals shadow the fields and hold the URL-encoded copies; if encoding throws, they
		// stay empty strings and are sent that way.
		String resultDesc = "", logoutUrl = "";
		params.put("ssid", ssid);
		params.put("resultCode", resultCode);

		try {
			resultDesc = java.net.URLEncoder.encode(this.resultDesc, "UTF-8");
			logoutUrl = java.net.URLEncoder.encode(this.logoutUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.logException(e);
		}

		params.put("resultDesc", resultDesc);
		params.put("logoutUrl", logoutUrl);
		params.put("timestamp", System.currentTimeMillis());
		String querystring = PortalHelper.buildQueryString(params);
		// The query string is appended after "&", so reportUrl is expected to already contain "?"
		// and at least one parameter.
		String fullurl = this.reportUrl + "&" + querystring;
		String data = null;

		try {
			data = HttpUtils.getBody(fullurl, null);

			// A non-JSON reply or an I/O error both store the full URL in pendingUrls so it can
			// be sent again.
			if (!PortalHelper.isJsonLike(data)) {
				AppState appState = AppState.get(WifiAccountService.appContext);
				appState.pendingUrls.add(fullurl);
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			AppState appState = AppState.get(WifiAccountService.appContext);
			appState.pendingUrls.add(fullurl);
		}
	}

}
