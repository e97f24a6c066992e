/*
 * Downloads a share-platform icon on a background thread and, on the UI thread, writes it as a PNG
 * into the images cache folder under a name chosen by platform, then sends message 81 to the
 * handler if one was given.
 */
package com.pelsabex.yiwifi.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelsabex.yiwifi.data.HttpUtils;
import com.pelsabex.yiwifi.util.CacheUtils;
import com.pelsabex.yiwifi.util.DeviceUtils;
import com.pelsabex.yiwifi.util.Logger;

import java.io.File;
import java.io.IOException;

public class DownloadIconTask extends AsyncTask<String, Object, Bitmap> {
    private String platformName;
    private Context context;
    private Handler handler;

    public DownloadIconTask(Context context, String platformName, Handler handler) {
        this.context = context;
        this.platformName = platformName;
        this.handler = handler;
    }

    // Do the long-running work in here
    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first argument is used as the URL; an IOException leaves the bitmap null.
        String url = params[0];
        Bitmap bitmap = null;
        try {
            bitmap = HttpUtils.downloadBitmap(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // This is called when doInBackground() is finished
    @Override
    protected void onPostExecute(Bitmap result) {
        saveIcon(result);
    }

    protected void saveIcon(Bitmap bitmap) {
        // Names are picked by exact platform match, e.g. QQ.NAME gives _qq_icon.png; any other
        // name falls back to _default_icon.png, replacing whatever file was there.
        String fileName = "_default_icon.png";
        if (platformName.equals(Wechat.NAME)) {
            fileName = "_wechat_icon.png";
        } else if (platformName.equals(QQ.NAME)) {
            fileName = "_qq_icon.png";
        }
        File iconFile = new File(CacheUtils.getDir(context, "images"), fileName);
        // A null bitmap writes nothing, yet 81 is still sent below.
        DeviceUtils.saveBitmapAsPng(bitmap, iconFile);
        if (handler != null) {
            handler.sendEmptyMessage(81);
        }
        Logger.debug("DownloadIconTask: end");
    }
}
