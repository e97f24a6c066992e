/*
 * Sends the stored token as a heartbeat and turns a task carried in a code-0 reply into a handler
 * message. Task type 1 is read as a TaskPushLogout and sent as 1510061 with taskId, ssid and
 * logout_url. Type 2 is read as a TaskRenew and sent as 1510062 with taskId and duration. Other
 * task types, nonzero codes, a null data block and parse errors send nothing; parse errors are
 * only logged, and the request never retries.
 */
package com.pelsabex.android.sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.pojo.HeartBeartResponse;
import com.pelsabex.android.sdk.pojo.task.TaskPushLogout;
import com.pelsabex.android.sdk.pojo.task.TaskRenew;
import com.pelsabex.android.sdk.service.account.WifiAccountService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳
 * heartbeat
 * 
 */
public final class HeartBeatRequest extends BaseRequest2 {

	public HeartBeatRequest(Handler handler, HashMap params, Context context,
			WifiAccountService api) {
		super(handler, params, context, api);
	}

	@Override
	public final String getPath() {
		return WifiAccountService.heartbeatUrl;
	}

	@Override
	public final Map buildParams() {
		Map params = new HashMap();
		params.put("token", AppState.get(context).token);
		return params;
	}

	@Override
	public final void onResponse(JSONObject response) {
		try {
			HeartBeartResponse heartBeartResponse = new HeartBeartResponse(
					response);
			if ((heartBeartResponse.getCode() == 0)
					&& (heartBeartResponse.data != null)) {
				HeartBeartResponse.Data data = heartBeartResponse
						.data;
				int taskType = data.taskType;

				// 如果收到推送消息
				if (taskType == 1) {
					Message msg = new Message();
					// The cast relies on task type 1 always carrying a TaskPushLogout object; type
					// 2 relies on a TaskRenew in the same way.
					TaskPushLogout task = (TaskPushLogout) data.task;
					msg.what = 1510061;

					// task id, ssid, logout url
					msg.getData().putString("taskId", task.taskId);
					msg.getData().putString("ssid", task.ssid);
					msg.getData().putString("logout_url", task.logoutUrl);
					sendMessage(msg);
				} else if (taskType == 2) {
					Message msg = new Message();
					TaskRenew task = (TaskRenew) data.task;
					msg.what = 1510062;

					// task id, duration
					msg.getData().putString("taskId", task.taskId);
					msg.getData().putInt("duration", task.duration);
					sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			Logger.info(e.toString());
		}
	}

	@Override
	public final void retry() {

	}

}
