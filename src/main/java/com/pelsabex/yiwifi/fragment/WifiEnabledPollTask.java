/*
 * Runs as a poll that refreshes the fragment's status while it is attached. When the state is 7
 * and a location failure is pending, it checks whether the SDK now reports the CMCC location done.
 * If it does, it clears the flag, toasts success and disconnects the current network.
 */
package com.pelsabex.yiwifi.fragment;

import android.widget.Toast;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.yiwifi.R;

class WifiEnabledPollTask implements Runnable {

    final WifiEnabledFragment fragment;

    WifiEnabledPollTask(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.refreshStatus();
            // locationFailed is cleared only once the location has succeeded, so the toast and
            // reset happen once for each failure.
            if (fragment.state == 7 && fragment.locationFailed) {
                // While the SDK reports no location yet, the flag stays set and the check repeats
                // on the next run.
                if (PelsaBex.isCmccLocationed(fragment.context)) {
                    fragment.locationFailed = false;
                    Toast.makeText(fragment.context,
                            fragment.getString(R.string.toast_location_cmcc_succeed),
                            Toast.LENGTH_LONG).show();
                    fragment.wifiConnector.disconnectCurrent();
                }
            }
        }
    }
}
