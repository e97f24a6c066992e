/*
 * Five connection stages, declared INITIAL to AUTHENTICATED; ordinals follow that order.
 */
package com.pelsabex.android.sdk.config;

public enum ConnectionState
{
    INITIAL, CONNECTING, CHECKING, AUTHENTICATING, AUTHENTICATED
}
