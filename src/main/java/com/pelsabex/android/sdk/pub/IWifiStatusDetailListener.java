/*
 * Listener that receives text messages, each tagged with an integer post type.
 */
package com.pelsabex.android.sdk.pub;

public interface IWifiStatusDetailListener {
	public void onPostMessage(int postType,String message);
}
