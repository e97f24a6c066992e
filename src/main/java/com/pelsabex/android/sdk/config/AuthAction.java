/*
 * Five auth action constants; NULL is an ordinary enum constant, not Java null.
 */
package com.pelsabex.android.sdk.config;

public enum AuthAction
{
    NULL, GET_ACCOUNT, RENNEW, START_CONNECT, STOP_CONNECT
}
