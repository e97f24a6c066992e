package com.pelsabex.android.sdk.pojo.task;

/**
 * Push-offline task (taskType 1): the SSID to log out of and its logout URL.
 */
public class TaskPushLogout extends TaskBaseType {
	
	/**
	 * These are public fields with no setters, so both start null until assigned.
	 */
	public String ssid;
	public String logoutUrl;
	
}
