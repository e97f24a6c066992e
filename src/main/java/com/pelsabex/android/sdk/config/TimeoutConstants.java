/*
 * Three interval values fixed in a static block; the first is named in seconds, the other two in
 * milliseconds.
 */
package com.pelsabex.android.sdk.config;

public final class TimeoutConstants
{

    static public long scanIntervalSec;
    static public long reconnectIntervalMs;
    static public long heartbeatIntervalMs;

    static 
    {
        scanIntervalSec = 300L;
        reconnectIntervalMs = 0x2bf20L;
        heartbeatIntervalMs = 60000L;
    }
}
