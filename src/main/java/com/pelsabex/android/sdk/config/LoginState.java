/*
 * Four login states in declared order, with NONE at ordinal zero.
 */
package com.pelsabex.android.sdk.config;

public enum LoginState
{
    NONE, LOGINED, LOGINNING, FAILED
}
