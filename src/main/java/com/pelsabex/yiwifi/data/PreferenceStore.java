/*
 * Wraps the app's default shared preferences in typed getters and setters, and each setter saves
 * its single value at once.
 */
package com.pelsabex.yiwifi.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore
{
	private final SharedPreferences preferences;
	private final Context context;
	public PreferenceStore(Context context)
	{
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	/**
	 * Absent keys read as 0, an empty string, false or 0L depending on the getter; the
	 * two-argument variants let the caller choose the default instead.
	 */
	public int getInt(String key)
	{
		return preferences.getInt(key, 0);
	}
	public String getString(String key)
	{
		return preferences.getString(key, "");
	}
	public String getString(String key, String defVal)
	{
		return preferences.getString(key, defVal);
	}

	public boolean getBoolean(String key)
	{
		return preferences.getBoolean(key, false);
	}
	
	public boolean getBoolean(String key, boolean defVal)
	{
		return preferences.getBoolean(key, defVal);
	}

	public long getLong(String key)
	{
		return preferences.getLong(key, 0L);
	}

	/**
	 * Each put opens its own editor and commits synchronously, so the value is persisted when the
	 * call returns, and several puts mean several separate writes.
	 */
	public void putInt(String key, int value)
	{
		preferences.edit().putInt(key, value).commit();
	}

	public void putString(String key, String value)
	{
		preferences.edit().putString(key, value).commit();
	}
	
	public void putBoolean(String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).commit();
	}
	
	public void putLong(String key, long value)
	{
		preferences.edit().putLong(key, value).commit();
	}

}
