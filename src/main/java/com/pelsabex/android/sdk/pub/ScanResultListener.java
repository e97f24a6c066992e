/*
 * Listener told through one boolean whether a scan produced results.
 */
package com.pelsabex.android.sdk.pub;

public abstract interface ScanResultListener
{
  public abstract void onScanResultsReceived(boolean success);
}
