/*
 * HTTP task type that adds a public url field to TaskBaseType.
 */
package com.pelsabex.android.sdk.pojo.task;

public class TaskHttp extends TaskBaseType {
	
	public String url;
	
}
