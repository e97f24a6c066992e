/*
 * Maps a policy name to a lazily created ActionReceiver and caches it, so repeated calls with the
 * same policy return the same instance.
 */
package com.pelsabex.android.sdk.receiver;

import com.pelsabex.android.sdk.broadcast.LocationBroadcast;
import com.pelsabex.android.sdk.config.AppConstants;

import java.util.HashMap;

public final class ReceiverFactory {
    /**
     * Only known policies are stored, so an unknown name builds nothing and returns null on every
     * call.
     */
    private static HashMap receiverCache = new HashMap();

    /**
     * Names are matched with equals against the five AppConstants policies; a null policy matches
     * none and returns null.
     */
    public static ActionReceiver getReceiver(String policy) {
        ActionReceiver actionReceiver;
        if (receiverCache.get(policy) == null) {
            actionReceiver = null;
            if (AppConstants.policyNetwork.equals(policy)) {
                actionReceiver = new WifiStateReceiver();
            } else if (AppConstants.policyDonkey.equals(policy)) {
                actionReceiver = new WlanEventReceiver();
            } else if (AppConstants.policyLocation.equals(policy)) {
                actionReceiver = new LocationBroadcast();
            } else if (AppConstants.policyScreen.equals(policy)) {
                actionReceiver = new ScreenReceiver();
            } else if (AppConstants.policyScan.equals(policy)) {
                actionReceiver = new ScanResultReceiver();
            }
            if (actionReceiver != null) {
                receiverCache.put(policy, actionReceiver);
            }
        } else {
            actionReceiver = (ActionReceiver) receiverCache.get(policy);
        }
        return actionReceiver;
    }
}
