/*
 * Receives the result of binding the background service: on connect it unwraps the binder into the
 * service, stores it on the worker and pushes the pending listeners, and only then calls the init
 * callback, so the service is ready when the app is told.
 */
package com.pelsabex.android.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelsabex.android.sdk.service.ServiceBinder;

final class WorkerServiceConnection implements ServiceConnection {

    private WiFiWorker worker;

    WorkerServiceConnection(WiFiWorker instance) {
        this.worker = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        worker.service = ((ServiceBinder) service).getService();
        worker.notifyServiceListeners();
        if (worker.initCallback != null) {
            worker.initCallback.onInitFinished();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

    }
}
