/*
 * Downloads and installs an update APK. onCreate takes the url and appName extras, derives
 * fileName from the last URL path segment, and starts DownloadRunnable on a single-thread
 * executor. The runnable posts status codes through sendStatus and sendStatusWithData to
 * UpdateProgressHandler on the main thread, which updates the progress bar, retries, or calls
 * installApk. The Back key sets cancelled, which the worker polls, and onDestroy stops the
 * executor and cancels the pending task.
 */
package com.pelsabex.yiwifi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.util.DeviceUtils;
import com.pelsabex.yiwifi.util.StringUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * APK updater.
 *
 */
public class UpdateActivity extends Activity {    
    /**
     * Counts attempts; UpdateProgressHandler increments it on each failure and retries while it
     * stays at most 3.
     */
    int retryCount = 1;
    String downloadUrl = "";
    private String appName = "";
    /**
     * Written on the main thread by onKeyDown and read by the worker thread between chunks.
     */
    boolean cancelled = false;
    /**
     * Names both the download target and the file installApk opens, so both must resolve to the
     * same directory.
     */
    String fileName = "";
    ProgressBar progressBar;
    TextView sizeText;
    ScheduledExecutorService executor;
    Future<?> downloadFuture;
    private Runnable downloadTask;
    
    private Handler handler = new UpdateProgressHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download);
        
        executor = Executors.newSingleThreadScheduledExecutor();
        
        progressBar = (ProgressBar) this.findViewById(R.id.update_pb);
        sizeText = (TextView) this.findViewById(R.id.update_size);
        
        downloadUrl = getIntent().getStringExtra("url");
        appName = getIntent().getStringExtra("appName");
        
        // Requires the url extra. For example, a url ending in /dl/app.apk gives app.apk, while
        // one ending in a slash gives an empty name and falls back to a timestamped file.
        fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        if (StringUtils.isBlank(fileName)) {
            fileName = "yiwifi-" + System.currentTimeMillis() + ".apk";
        }
        
        showAppTitle();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shows the cancel toast only when the user pressed Back.
        if (cancelled) {
            Toast.makeText(this, R.string.user_cancel_download, Toast.LENGTH_SHORT).show();
        }
        
        // shutdown stops new submissions, and cancel(true) asks for the running download task to
        // be interrupted.
        executor.shutdown();
        
        if (downloadFuture != null) {
            downloadFuture.cancel(true);
        }
    }
    
    private void showAppTitle() {
        TextView textView = (TextView) this.findViewById(R.id.update_title);
        if (!StringUtils.isBlank(appName)) {
            textView.setText(String.format(getString(R.string.download_app_format, appName)));
        }
        
        // The download starts as soon as the title is set, so every onCreate begins one.
        startDownload();
    }
    
    final void startDownload() {       
        downloadTask = new DownloadRunnable(this);
        
        // Submits only when no task is pending or running, so a repeated call cannot start two
        // downloads into the same file.
        if (downloadFuture == null || downloadFuture.isCancelled() || downloadFuture.isDone()) {
            downloadFuture = executor.submit(downloadTask);
        }
    }
    
    @SuppressWarnings("deprecation")
	final void installApk() {
        Uri uri;
        // Must pick the same location as DownloadRunnable, which makes the same external-storage
        // check.
        if (DeviceUtils.isExternalStorageAvailable()) {
            // check storage
            uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
        } else {
            uri = Uri.fromFile(new File("/data/data/" + this.getPackageName()
                + "/files/" + fileName));
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type routes the file to the system package installer.
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        startActivity(intent);
    }
    
    /**
     * Callable from the worker thread; the handler was created with the activity, so it delivers
     * the message on the main thread.
     */
    final void sendStatus(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }
    
    /**
     * Same as sendStatus, but it also attaches the size or progress bundle read by the handler.
     */
    final void sendStatusWithData(int what, Bundle data) {
        Message msg = new Message();
        msg.what = what;
        msg.setData(data);
        handler.sendMessage(msg);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only sets the flag; the default handling still finishes the activity, and onDestroy
            // then shows the cancel toast.
            cancelled = true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
