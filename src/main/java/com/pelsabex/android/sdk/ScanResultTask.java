/*
 * Waits for the worker's service by polling up to ten times, one second apart, then hands it the
 * worker's current scan listener, which may be null; if the service never appears or the thread is
 * interrupted, it gives up without any call.
 */
package com.pelsabex.android.sdk;

final class ScanResultTask implements Runnable {

    private WiFiWorker worker;

    ScanResultTask(WiFiWorker instance) {
        this.worker = instance;
    }

    @Override
    public final void run() {
        int waitCount = 0;
        do {
            // 等待10s
            if (waitCount >= 10) {
                break;
            }
            try {
                if (worker.service == null) {
                    Thread.sleep(1000L);
                } else {
                    worker.service.setScanResultListener(worker.scanListener);
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            waitCount++;
        } while (true);
    }
}
