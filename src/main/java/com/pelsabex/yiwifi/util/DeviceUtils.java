/*
 * Static helpers that read device and app details from system services and the package manager,
 * and write a bitmap to a file as PNG. The package manager lookups turn a missing package into a
 * default value rather than throwing.
 */
package com.pelsabex.yiwifi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceUtils {
    /**
     * Five known SIM operator codes map to three short labels, e.g. 46002 gives CM; any other or
     * null code falls back to the network operator name, and to UNKNOWN only if that is null too,
     * so an empty name is returned as is.
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        String operatorName = null;
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                operatorName = "CM";
            } else if (operator.equals("46001")) {
                operatorName = "CU";
            } else if (operator.equals("46003")) {
                operatorName = "CT";
            }
        }
        if (operatorName == null) {
            operatorName = tm.getNetworkOperatorName();
            if (operatorName == null) {
                operatorName = "UNKNOWN";
            }
        }
        return operatorName;
    }

    public static int getAppVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    /**
     * Reads a manifest meta-data value by name, converts it with toString and URL-encodes it as
     * UTF-8, so a value a b comes back as a+b; a failed package lookup or encoding gives an empty
     * string.
     */
    public static String getMetaDataEncoded(Context context, String metaDataName) {
        String metaData;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData.get(metaDataName).toString();
            metaData = URLEncoder.encode(metaData, "UTF-8");
        } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {
            metaData = "";
        }
        return metaData;
    }

    /**
     * Returns true only when a non-null bitmap was compressed and written and the stream closed
     * without error; a null bitmap returns false without creating the file.
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, File file) {
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            byte[] byteArray = stream.toByteArray();

            FileOutputStream out = null;
            boolean saved = false;
            try {
                // FileOutputStream replaces any existing file at this path.
                out = new FileOutputStream(file);
                out.write(byteArray);
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // a failed close counts as a failed save
                        saved = false;
                    }
                }
            }
            return saved;
        }
        return false;
    }
}
