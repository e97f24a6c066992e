/*
 * Contract shared by the SDK's broadcast receivers: the Handler for result messages and the
 * WifiSdk service are injected before intents reach onReceive.
 */
package com.pelsabex.android.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelsabex.android.sdk.service.WifiSdk;

public abstract interface ActionReceiver
{
  public abstract void onReceive(Context context, Intent intent);

  public abstract void setHandler(Handler handler);

  public abstract void setService(WifiSdk service);
}
