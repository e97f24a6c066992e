/*
 * Listener for three Wi-Fi service operations (request, stop and renew), each with a success and a
 * failure method, plus a time update carrying a long delta. Success methods take the message first
 * and the code second, while failure methods take the code first, so implementers must watch the
 * argument order.
 */
package com.pelsabex.android.sdk.pub;

public abstract interface WifiServiceListener
{
  public abstract void onRequestWifiServiceSucceed(String message, int code);

  public abstract void onRequestWifiServiceFailed(int code, String message);

  public abstract void onStopWifiServiceSucceed(String message, int code);

  public abstract void onStopWifiServiceFailed(int code, String message);

  public abstract void onRenewWifiServiceSucceed(String message, int code);

  public abstract void onRenewWifiServiceFailed(int code, String message);
  
  public  void onUpdateTime(long delta);
}
