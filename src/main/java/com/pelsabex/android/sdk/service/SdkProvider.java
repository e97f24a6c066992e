/*
 * Creates one shared WifiSdk on the first call; later calls return that same object and ignore
 * their context.
 */
package com.pelsabex.android.sdk.service;

import android.content.Context;

/**
 * WiFi服务
 * 
 */
public final class SdkProvider {
	
	private static WifiSdk instance = null;
	
	public static WifiSdk getInstance(Context context) {
		if (instance == null) {
			instance = new WifiSdk(context);
		}
		return instance;
	}
}
