/*
 * Public entry point for the account API. Each public call wraps its arguments in a task class and
 * submits it to the inherited executor. The tasks build a parameter map and call the static
 * sendRequest, which signs it, posts it and routes the reply to the request's handler. init and
 * requestAccount guard against duplicates with AppState flags that their tasks clear when done.
 * renewAccount and requestAccount also drop matching requests still waiting in RequestQueue. A
 * Timer drives periodic heartbeats between startHeartbeat and stopHeartbeat.
 */
package com.pelsabex.android.sdk.service.account;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.TimeoutConstants;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.pojo.BaseRequest;
import com.pelsabex.android.sdk.portal.HeartbeatTimer;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.request.BaseRequest2;
import com.pelsabex.android.sdk.request.RenewAccountRequest;
import com.pelsabex.android.sdk.request.RequestAccountRequest;
import com.pelsabex.android.sdk.security.Digest;
import com.pelsabex.android.sdk.security.DigestInstanceException;

import com.pelsabex.yiwifi.data.PreferenceStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WifiAccountService API: submits the account requests to the platform server.
 * 
 */
public final class WifiAccountService extends PortalBase {
	
	// --------------------------------------------------------+
	// URL Definition
	// --------------------------------------------------------+
	private static String serverPath = "/sdk-server";

	// Platform URL
	private static String serverUrl = "https://api.service.example" + serverPath;

	// Account URLs
	public static String initUrl = serverUrl + "/init";
	/**
	 * Each URL is concatenated once when the class is initialised, so reassigning serverUrl later
	 * does not change them; each URL would have to be reassigned itself.
	 */
	public static String requestAccountUrl = serverUrl + "/requestAccount";
	public static String releaseAccountUrl = serverUrl + "/releaseAccount";
	public static String startAccountUrl = serverUrl + "/startAccount";
	public static String renewAccountUrl = serverUrl + "/renewAccount";
	public static String stopAccountUrl = serverUrl + "/stopAccount";
	public static String heartbeatUrl = serverUrl + "/heartbeat";
	public static String getSessionUrl = serverUrl + "/getSession";
	public static String appAuthUrl = serverUrl + "/appAuth";
	public static String logoutFinishUrl = serverUrl + "/logoutFinish";

	// --------------------------------------------------------+
	// Connection Manager
	// --------------------------------------------------------+
	PreferenceStore settings = null;
	/**
	 * Read by HeartbeatTask for the current SSID and by HeartbeatTimerTask for the Wi-Fi check.
	 */
	WifiNetworkManager connectionChecker = null;
	/**
	 * This is null while no monitor runs; startNetworkMonitor creates and starts one, and
	 * stopNetworkMonitor stops it and resets it to null.
	 */
	private HeartbeatTimer networkMonitor;
	/**
	 * null means no heartbeat is scheduled: startHeartbeat creates a Timer only when this is null,
	 * and stopHeartbeat cancels and clears it, so a stopped heartbeat can be started again.
	 */
	private Timer heartbeatTimer = null;

	public WifiAccountService(Context context) {
		super(context);
		settings = new PreferenceStore(context);
		connectionChecker = new WifiNetworkManager(context);
	}

	/**
	 * 签名并发送请求，按返回码分发结果
	 * 
	 * @param service
	 * @param request
	 */
	static void sendRequest(WifiAccountService service, BaseRequest2 request) {
		// Runs on the caller's thread and blocks for the whole HTTP exchange, which lets tasks
		// clear their in-progress flags right after it returns. The request's params are wrapped
		// in a BaseRequest together with app id, platform, pv, version code and the current time.
		// That object is hashed, and the Base64 digest is set as its signature before the JSON is
		// posted.
		try {
			Digest digest = Digest.createInstance();	
			HashMap<String, Object> params = request.getParams();
			// An app id missing from settings is sent as an empty string.
			String appId = service.settings.getString(PrefKeys.prefAppId, "");
			String signature = null;
			BaseRequest baseRequest = new BaseRequest();
			baseRequest.setAppId(appId);
			baseRequest.setPlatform("Android");
			baseRequest.setPv("1.1");
			baseRequest.setTimestamp(System.currentTimeMillis());
			baseRequest.setVersionCode(24);
			baseRequest.setRequest(params);
			String digestString = baseRequest.toString();
			// The digest covers BaseRequest.toString() before the signature is set; a blank string
			// is replaced by the bytes of "Unknown".
			digest.input(PortalHelper.isBlank(digestString) ? "Unknown".getBytes() : digestString.getBytes());
			signature = Base64.encodeToString(digest.hash(), Base64.NO_WRAP);
			baseRequest.setSignature(signature);
			String data = baseRequest.toJson();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			Map<String, Object> buildParams = request.buildParams();
			// The retry count grows before the post, so a failed request has already been counted
			// when request.retry() runs in the IOException branch.
			request.incrementRetry();
			String response = HttpUtils.postWithCookies(request.getPath(), data, headers, buildParams);
			
			if (PortalHelper.isJsonLike(response)) {
	
				JSONObject robj = new JSONObject(response);
	
				// A JSON reply without an integer code throws JSONException, which is only
				// printed, and the handler gets no message.
				int retCode = robj.getInt("code");
	
				// Codes 1 to 8 map to handler messages 1510002 to 1510009, that is the server code
				// plus 1510001; for example, code 3 sends 1510004. Code 0 goes to
				// request.onResponse.
				if (retCode == 0) {
					request.onResponse(robj);
				} else if (retCode == 1) {
					sendMessage(request.getHandler(), 1510002);
				} else if (retCode == 2) {
					sendMessage(request.getHandler(), 1510003);
				} else if (retCode == 3) {
					sendMessage(request.getHandler(), 1510004);
				} else if (retCode == 4) {
					sendMessage(request.getHandler(), 1510005);
				} else if (retCode == 5) {
					sendMessage(request.getHandler(), 1510006);
				} else if (retCode == 6) {
					sendMessage(request.getHandler(), 1510007);
				} else if (retCode == 7) {
					sendMessage(request.getHandler(), 1510008);
				} else if (retCode == 8) {
					sendMessage(request.getHandler(), 1510009);
				} else {
					// Codes outside 0 to 8, negative ones included, are handled like success by
					// request.onResponse.
					request.onResponse(robj);
				}
			} else {
				// A reply that PortalHelper.isJsonLike rejects sends 1510010 to the handler and is
				// logged.
				sendMessage(request.getHandler(), 1510010);
				Logger.error("Receieve not json string is:" + response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Only I/O failures are handed to request.retry(); JSON and digest failures end the
			// request after printing.
			request.retry();
		} catch (DigestInstanceException e) {
			Logger.debug("Digest failed to get instance");
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param releaseCode
	 * @param handler
	 */
	public final void releaseAccount(int releaseCode, final Handler handler) {
		// The task sends nothing when AppState holds no account response.
		final ReleaseAccountTask task = new ReleaseAccountTask(this, releaseCode, handler);
		executor.submit(task);
	}

	/**
	 * 设备初始化
	 * 
	 * @param handler
	 */
	public final void init(final Handler handler) {
		// 如果已经存在token,init就没有意义
		if (this.hasSavedToken()) {
			// 直接返回
			return;
		}
		// 如果init正在被调用，就不用再次调用
		else if (AppState.get(appContext).initInProgress.getAndSet(true) == true) {
			// 什么都不做
		}
		else {
			// The task clears initInProgress once its request has been handled, which lets init
			// run again.
			final InitTask task = new InitTask(this, handler);
			executor.submit(task);
		}
	}

	/**
	 * 
	 * @param ssid
	 * @param renewType
	 * @param duration
	 * @param handler
	 */
	public final void renewAccount(final String ssid, final int renewType, final int duration, final Handler handler) {
		// Queued RenewAccountRequests of exactly this class are dropped first, so an older renewal
		// still waiting in RequestQueue is not sent after this one.
		RequestQueue.removePending(RenewAccountRequest.class);
		final RenewAccountTask task = new RenewAccountTask(this, ssid, renewType, duration, handler);
		executor.submit(task);
	}

	/**
	 * 请求认证链接
	 * 
	 * @param ssid
	 */
	public final void requestAccount(final String ssid, final int requestType, final Handler handler) {

		// 在请求Request Token成功之前，不应该进行任何请求链接的动作
		if (!this.hasSavedToken()) {
			// 直接返回
			return;
		}
		// 如果已经调用requestAccount接口，则跳过本次请求
		else if (AppState.get(appContext).requestAccountInProgress.getAndSet(true) == true) {
			Logger.debug("Duplicated RequestAccount Request, return now.");
		}
		else {
			// As in renewAccount, pending RequestAccountRequests are removed from RequestQueue
			// before the new task is submitted.
			RequestQueue.removePending(RequestAccountRequest.class);
			final RequestAccountTask task = new RequestAccountTask(this, ssid, requestType, handler);
			executor.submit(task);
		}
	}

	/**
	 * 请求会话信息
	 * 
	 * @param ssid
	 */
	public final void getSession(final String ssid, final Handler handler) {
		final GetSessionTask task = new GetSessionTask(this, ssid, handler);
		executor.submit(task);
	}

	/**
	 * record the ident result which we got from APP
	 * 
	 * @param url
	 * @param ssid
	 * @param resultCode
	 * @param resultDesc
	 * @param logoutUrl
	 */
	public final void sendBindResult(String url, String ssid, String resultCode, String resultDesc, String logoutUrl) {
		Logger.debug("Debug: sendBindResult");
		final BindResultTask task = new BindResultTask(this, ssid, resultCode, resultDesc, logoutUrl, url);
		executor.submit(task);
	}

	/**
	 * send logout finish signal which we got from APP
	 * 
	 * @param taskId
	 * @param result
	 */
	public final void logoutFinish(final String taskId, final boolean result) {
		final LogoutFinishTask task = new LogoutFinishTask(this, taskId, result);
		executor.submit(task);
	}

	/**
	 * 启动app鉴权流程
	 * 
	 * @param authType
	 * @param handler
	 */
	public final void appAuth(int authType, final Handler handler) {
		Logger.info("Debug: doAppAuth");
		if (this.hasSavedToken()) {
			// Without a saved token, appAuth returns silently and the handler gets no message.
			final AppAuthTask task = new AppAuthTask(this, authType, handler);
			executor.submit(task);
		}
	}

	/**
	 * 发送心跳链接保持间隔
	 * 
	 * @param handler
	 */
	public final void startHeartbeat(final Handler handler) {
		if (heartbeatTimer == null) {
			heartbeatTimer = new Timer();
			HeartbeatTimerTask timerTask = new HeartbeatTimerTask(this, handler);
			// The first tick comes after heartbeatIntervalMs and later ticks every
			// reconnectIntervalMs; each tick runs HeartbeatTimerTask on the Timer's own thread.
			heartbeatTimer.schedule(timerTask, TimeoutConstants.heartbeatIntervalMs,
					TimeoutConstants.reconnectIntervalMs);
		}
	}

	/**
	 * 请求确认JSON链接的确认接口
	 * 
	 * @param ssid
	 */
	public final void startAccount(final String ssid, final int startType, final Handler handler) {
		Logger.info("Debug: startAccount");
		final StartAccountTask task = new StartAccountTask(this, ssid, startType, handler);
		executor.submit(task);
	}

	/**
	 * 内部使用的心跳方法
	 * 
	 * @param handler
	 */
	public final void heartbeat(Handler handler) {
		final HeartbeatTask task = new HeartbeatTask(this, handler);
		executor.submit(task);
	}

	/**
	 * 关闭互联网连接信息上报
	 * 
	 * @param ssid
	 * @param stopType
	 * @param handler
	 */
	public final void stopAccount(final String ssid, final int stopType, final Handler handler) {
		final StopAccountTask task = new StopAccountTask(this, ssid, handler, stopType);
		executor.submit(task);
	}

	/**
	 * 启动后台监控
	 * 
	 * @param handler
	 */
	public final void startNetworkMonitor(final Handler handler) {
		if (networkMonitor == null) {
			// A second call while a monitor exists is ignored, and the handler given first stays
			// in use.
			networkMonitor = new HeartbeatTimer(handler);
			networkMonitor.start();
		}
	}

	/**
	 * 关闭心跳连接
	 */
	public final boolean stopHeartbeat() {
		// synchronized 保证本方法在同一时间只能被一个线程调用
		synchronized (this) {
			if (heartbeatTimer != null) {
				// Timer.cancel stops future ticks but lets a tick already running finish, so one
				// more heartbeat may still be submitted.
				heartbeatTimer.cancel();
			}
			heartbeatTimer = null;
		}
		// Returns true whether or not a timer was running.
		return true;
	}

	/**
	 * 停止后台监控
	 */
	public final void stopNetworkMonitor() {
		synchronized (this) {
			if (networkMonitor != null) {
				networkMonitor.stop();
				networkMonitor = null;
			}
		}
	}

}
