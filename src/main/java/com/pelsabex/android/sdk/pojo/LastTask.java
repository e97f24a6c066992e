/*
 * Keeps the last task seen; type starts as AuthAction.NULL.
 */
package com.pelsabex.android.sdk.pojo;

import com.pelsabex.android.sdk.config.AuthAction;

public class LastTask {
	public AuthAction type = AuthAction.NULL;
    public int rennewSec;
    public String ssid;
}
