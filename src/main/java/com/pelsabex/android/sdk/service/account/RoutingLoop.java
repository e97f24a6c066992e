/*
 * While the manager's routingActive flag is set, calls ensureMobileRoute about once a second.
 * stopRouting clears the flag and interrupts the thread, which only cuts the sleep short.
 */
package com.pelsabex.android.sdk.service.account;

final class RoutingLoop implements Runnable {

    private WifiNetworkManager manager;

    RoutingLoop(WifiNetworkManager wifiNetworkManager) {
        manager = wifiNetworkManager;
    }

    @Override
    public final void run() {

        while (manager.routingActive.get()) {

            WifiNetworkManager.ensureMobileRoute(manager);

            // Wait a bit before trying to add a new route
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
        }
    }


}
