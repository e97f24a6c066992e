/*
 * Zips the pelsabex log folder on external storage into a timestamped archive beside it, then
 * hands the archive to an SDK uploader. onCreate must run first: it starts a background
 * HandlerThread, binds a ZipWorkerHandler to its looper and gets the uploader from SdkProvider.
 * Each start request is queued to that worker as message 512. The zip task reports back through
 * onResult, which records the archive size and passes the result to the uploader along with
 * replyHandler. The fields zipPath, zipName and zipSize are shared between zipLogFiles and
 * onResult.
 */
package com.pelsabex.android.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.pelsabex.android.sdk.portal.ResultCallback;
import com.pelsabex.android.sdk.portal.ZipTask;
import com.pelsabex.yiwifi.util.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PelsaBexLogService extends Service implements ResultCallback{
    private Looper looper;
    /**
     * Built at field initialisation, before onCreate, so it is ready when onResult passes it to
     * the uploader.
     */
    private Handler replyHandler = new ReplyHandler(PelsaBexLogService.this);
    private Context appContext;
    WifiSdk uploader;
    ZipTask zipTask;
    String zipPath;
    String zipName;
    int zipSize;

    /**
     * Stays null until onCreate runs, and both onStartCommand and onResult use it.
     */
    ZipWorkerHandler workerHandler;
    Handler progressHandler = new ProgressHandler(PelsaBexLogService.this);

    @Override public IBinder onBind(Intent arg0) {return null;}

    @Override public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        workerHandler = new ZipWorkerHandler(PelsaBexLogService.this, looper);
        appContext = getApplicationContext();
        uploader = SdkProvider.getInstance(appContext);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = workerHandler.obtainMessage();
        // The message is queued rather than handled inline, so the work runs on the background
        // looper instead of the main thread.
        msg.what = 512;
        // The start id travels in arg1.
        msg.arg1 = startId;
        workerHandler.sendMessage(msg);
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    /**
     * zipSize is set before the upload is requested; if reading the zip fails, it keeps its
     * previous value and the upload still proceeds. A failed zip (null) is not uploaded, and the
     * service stops as after an upload.
     */
    @Override public final void onResult(Object object) {
        if (object == null) {
            workerHandler.sendEmptyMessage(1280);
            return;
        }
        try {
            File file = new File(zipPath);
            FileInputStream zipFile = new FileInputStream(file);
            // On a freshly opened file stream, available() gives the bytes left to read, and that
            // count is used as the archive length.
            int available = zipFile.available();
            zipFile.close();
            zipSize = available;
        } catch (IOException e) {e.printStackTrace();}
        uploader.uploadFileAsync(object.toString(), replyHandler);
    }

    /**
     * Starts zipping the log folder on external storage.
     * Returns 0 on start, -1 if storage is unavailable, -2 if there are no logs,
     * -3 if background data is off and -4 if a zip task is already running.
     */
    static int zipLogFiles(PelsaBexLogService service) {
        int result = 0;
        if (!DeviceUtils.isExternalStorageAvailable()) {
            result = -1;
        } else {
            File logDir = new File(Environment.getExternalStorageDirectory(), "pelsabex");
            String[] logFiles = logDir.exists() ? logDir.list() : null;
            if (logFiles != null && logFiles.length != 0) {
                if (!service.uploader.isBackgroundDataEnabled()) {
                    result = -3;
                } else if (service.zipTask.getStatus() == AsyncTask.Status.RUNNING) {
                    result = -4;
                } else {
                    File sourceDir = new File(Environment.getExternalStorageDirectory(), "pelsabex");
                    Date date = new Date();
                    String timestamp = new SimpleDateFormat("yyyyMMddHHmmssss").format(date);
                    String clientId = service.uploader.getDeviceSuffix();
                    // A timestamp T and a device suffix S give the name T-S.zip.
                    String name = String.valueOf(new StringBuffer(timestamp).append("-").append(clientId).append(".zip"));
                    // The archive goes in the parent of the log folder, outside the folder being
                    // zipped.
                    service.zipPath = new File(sourceDir.getParentFile(), name).getAbsolutePath();
                    if (service.zipTask.getStatus() == AsyncTask.Status.RUNNING) {
                        service.zipTask.cancel(true);
                        service.zipTask = new ZipTask();
                        service.zipTask.setCallback(service);
                    }
                    // Arguments are ordered source directory, then destination archive path.
                    service.zipTask.execute(new String[]{sourceDir.getAbsolutePath(), service.zipPath});
                    service.zipName = name;
                }
            } else {
                result = -2;
            }
        }
        return result;
    }
}
