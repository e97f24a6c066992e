/*
 * Binder that gives in-process clients the PelsaBexService it was built with, so they can call the
 * service directly.
 */
package com.pelsabex.android.sdk.service;

import android.os.Binder;

// 本地服务
public final class ServiceBinder extends Binder {
	
	private PelsaBexService service;
	
	/**
	 * 构造方法
	 */
	public ServiceBinder(PelsaBexService service) {
		this.service = service;
	}
	
	/**
	 * 获取当前服务实例
	 */
	public final PelsaBexService getService() {
		return service;
	}
}
