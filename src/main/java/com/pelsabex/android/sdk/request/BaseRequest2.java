/*
 * Base class for the account-service requests. Each subclass supplies a path, its own parameter
 * map, a response handler and a retry policy. This class holds the handler, the caller's
 * parameters, the context, the service and a retry counter. Results go back only as Handler
 * messages, and sendWhat and sendMessage do nothing when no handler was given.
 */
package com.pelsabex.android.sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.service.account.WifiAccountService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求基类
 * 
 */
public abstract class BaseRequest2 {
	/**
	 * Starts at 0 and grows only through incrementRetry. Subclasses compare it inside retry() to
	 * decide whether to enqueue themselves again.
	 */
	private int retryCount = 0;
	protected Context context = null;
	private WifiAccountService api = null;
	private Handler handler = null;
	private HashMap params = null;

	public BaseRequest2(Handler handler, HashMap params, Context context,
			WifiAccountService api) {
		this.handler = handler;
		this.params = params;
		this.context = context;
		this.api = api;
	}

	/**
	 * 获取请求地址
	 * 
	 * @return
	 */
	public abstract String getPath();

	/**
	 * 发送消息 消息的 data 参数设为null 消息和响应本身有关系，不需要额外参数
	 * 
	 * @param what
	 */
	protected final void sendWhat(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 */
	protected final void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取定制的请求参数
	 * 
	 * @return
	 */
	public abstract Map buildParams();

	/**
	 * 定制的响应处理
	 * 
	 * @param response
	 */
	public void onResponse(JSONObject response) {

	}

	/**
	 * Subclasses implement this either by calling RequestQueue.enqueue(this) under a bound on
	 * getRetryCount(), or by doing nothing.
	 */
	public abstract void retry();

	public final WifiAccountService getApi() {
		return api;
	}

	public final int getRetryCount() {
		return this.retryCount;
	}

	public void incrementRetry() {
		retryCount++;
	}

	public final HashMap getParams() {
		return params;
	}

	public final Handler getHandler() {
		return handler;
	}
}
