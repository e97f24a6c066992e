/*
 * Polls the same way as the scan task, then hands the service the current status-detail listener;
 * e.g. a service bound 2.5 s in is found on the fourth check, about 3 s after start.
 */
package com.pelsabex.android.sdk;

final class StatusDetailTask implements Runnable {

    private WiFiWorker worker;

    StatusDetailTask(WiFiWorker instance) {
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
                    worker.service.setStatusDetailListener(worker.statusDetailListener);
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
