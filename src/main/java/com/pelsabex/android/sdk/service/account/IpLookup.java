/*
 * Holds a Context that IpLookupThread uses to send its broadcast. Each startLookup call starts a
 * new thread.
 */
package com.pelsabex.android.sdk.service.account;

import android.content.Context;

public final class IpLookup {

    public Context context;

    public IpLookup(Context context) {
        this.context = context;
    }

    public final void startLookup() {
        IpLookupThread lookupThread = new IpLookupThread(this);
        lookupThread.start();
    }
}
