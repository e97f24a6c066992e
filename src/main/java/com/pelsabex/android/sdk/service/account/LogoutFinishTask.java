/*
 * Tells the server that a logout finished, with a plain GET to logoutFinishUrl carrying taskId and
 * result. WifiAccountService.logoutFinish runs it on the executor; the reply is only parsed and is
 * never passed to a handler.
 */
package com.pelsabex.android.sdk.service.account;

import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.portal.PortalHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class LogoutFinishTask implements Runnable {
	private final String taskId;
	private final boolean result;

	LogoutFinishTask(WifiAccountService owner, final String taskId, final boolean result) {
		this.taskId = taskId;
		this.result = result;
	}

	@Override
	public final void run() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A blank taskId is left out of the query, so only result is sent.
		if (!PortalHelper.isBlank(this.taskId)) {
			params.put("taskId", taskId);
		}
		params.put("result", this.result);
		String querystring = PortalHelper.buildQueryString(params);
		String url = WifiAccountService.logoutFinishUrl + "?" + querystring;
		String responseStr = null;

		responseStr = HttpUtils.getHtml(url, null);
		// A non-JSON reply is ignored; a JSON reply without an integer code only prints the
		// exception.
		if (PortalHelper.isJsonLike(responseStr)) {
			try {
				JSONObject robj = new JSONObject(responseStr);
				robj.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
