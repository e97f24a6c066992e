package com.pelsabex.android.sdk.pojo.task;

/**
 * Renew task (taskType 2): the new duration in seconds.
 */
public class TaskRenew extends TaskBaseType {
	
	/**
	 * The class doc gives seconds; an unset int field reads as 0.
	 */
	public int duration;
	
}
