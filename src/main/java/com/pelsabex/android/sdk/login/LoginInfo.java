/*
 * Holds the result of a portal lookup: the login URL, the protocol chosen for it, and a result
 * code that starts at 100, the successCode value.
 */
package com.pelsabex.android.sdk.login;

import com.pelsabex.android.sdk.i.WlanProtocol;

public final class LoginInfo {
    public static int lookupFailedCode = -101;
    public static int networkErrorCode = -102;
    public static int successCode = 100;
    public static int noProtocolCode = -104;
    public static int unsupportedCode = -108;
    public String loginUrl;
    public WlanProtocol protocol;
    public int resultCode = 100;
}
