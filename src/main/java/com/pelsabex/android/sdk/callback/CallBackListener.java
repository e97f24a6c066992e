/*
 * Callback with a single method that receives an untyped result object.
 */
package com.pelsabex.android.sdk.callback;

public abstract interface CallBackListener
{
  public abstract void onComplete(Object result);
}
