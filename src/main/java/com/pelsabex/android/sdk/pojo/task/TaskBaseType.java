package com.pelsabex.android.sdk.pojo.task;

/**
 * Fields shared by every task the heartbeat reply can carry.
 */
public class TaskBaseType {
	
	/**
	 * TaskPushLogout and TaskRenew inherit this alongside their own fields.
	 */
	public String taskId;
	
}
