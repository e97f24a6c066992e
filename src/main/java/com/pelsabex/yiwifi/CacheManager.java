/*
 * Lazily creates one shared CacheManager whose public entries map holds DelayTask objects keyed by
 * integer.
 */
package com.pelsabex.yiwifi;

import android.content.Context;

import com.pelsabex.yiwifi.task.DelayTask;

import java.util.HashMap;

public class CacheManager {
	private Context context;
	private static CacheManager instance;

	public HashMap<Integer, DelayTask> entries = null;
	
	private CacheManager(Context context) {
		this.context = context;
		entries = new HashMap<Integer, DelayTask>();
	}

	/**
	 * Only the Context from the first call is stored; every later call returns that same instance
	 * whatever it is passed.
	 */
	public static CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}

		return instance;
	}
}
