/*
 * Resolves a named cache subdirectory, preferring the app's folder under Android/data on external
 * storage and falling back to the context's internal cache directory; the subdirectory is created
 * on demand.
 */
package com.pelsabex.yiwifi.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class CacheUtils {

    public static File getDir(Context context, String name) {
        File cacheDir = null;
        if (DeviceUtils.isExternalStorageAvailable()) {
            cacheDir = getExternalCacheDir(context);
        }

        // A null here means external storage was unavailable or its cache folder could not be
        // created.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        File file = new File(cacheDir, name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                return null;
            }
        }
        return appCacheDir;
    }

}
