/*
 * Reads Wi-Fi support data from the SQLite database opened through DatabaseHelper. It answers
 * whether an SSID is supported for the current location and which web login protocol applies to an
 * SSID in a province. The database is opened in the constructor, and each query reopens it first
 * if closeDatabase closed it. Each lookup returns the first matching row mapped to an entity, or
 * null when no row matches or the query fails. The cursor is closed in every case.
 */
package com.pelsabex.android.sdk.service.account;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsabex.android.sdk.database.DatabaseHelper;
import com.pelsabex.android.sdk.model.WebProtocol;
import com.pelsabex.android.sdk.model.WlanLocationEntity;
import com.pelsabex.android.sdk.model.WlanSupportEntity;
import com.pelsabex.android.sdk.network.Logger;

public final class WlanSupportDao extends PortalBase {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public WlanSupportDao(Context context) {
        super(context);

        dbHelper = new DatabaseHelper(context);

        openDatabase();
    }

    /**
     * Can be called again after closeDatabase to get a fresh open handle.
     */
    public final void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Errors from close are logged, not thrown. The field keeps the closed handle, for which
     * isOpen then reports false.
     */
    public final void closeDatabase() {
        if (database != null) {
            try {
                database.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * getCurrentLocation comes from PortalBase. For location "qg", the SSID is looked up in the
     * by-SSID table regardless of location. Any other location needs an enabled row for that
     * location and SSID.
     */
    public final boolean isSupported(String ssid) {
        String currentLocation = getCurrentLocation();

        if ("qg".equals(currentLocation)) {
            return findSsidRecord(ssid) != null;
        } else {
            return findLocationRecord(currentLocation, ssid) != null;
        }
    }

    public final WebProtocol findWebProtocol(String ssid, String provinceAbbrev) {
        Cursor cursor = null;
        WebProtocol protocol = null;

        if (!database.isOpen()) {
            openDatabase();
        }

        // Unlike the two support tables, this query does not filter on enabled.
        String selection = "ssid =  ? and province = ?";
        String[] selectionArgs = new String[] { ssid, provinceAbbrev };

        try {
            cursor = database.query("t_web_protocol", null,
                    selection, selectionArgs, null, null, null);
            // With several matches only the first row is used, and since no ORDER BY is given,
            // SQLite decides which row that is.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                protocol = new WebProtocol();
                protocol.protocolId = cursor.getInt(cursor.getColumnIndex("_id"));
                protocol.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                protocol.province = cursor.getString(cursor.getColumnIndex("province"));
                protocol.loginForm = cursor.getString(cursor.getColumnIndex("login_form"));
                protocol.loginJs = cursor.getString(cursor.getColumnIndex("login_js"));
                protocol.logoutForm = cursor.getString(cursor.getColumnIndex("logout_form"));
                protocol.logoutJs = cursor.getString(cursor.getColumnIndex("logout_js"));
            }
        } catch (Exception e) {
            // Any exception is logged and leaves the result null, so callers cannot tell a failure
            // from a missing row.
            Logger.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return protocol;
    }

    private WlanSupportEntity findSsidRecord(String ssid) {
        Cursor cursor = null;

        WlanSupportEntity wlanSupportEntity = null;

        if (!database.isOpen()) {
            openDatabase();
        }

        // Only rows with enabled = 1 count as supported.
        String selection = "enabled = 1 and ssid = ?";
        String[] selectionArgs = new String[]{ssid};

        try {
            cursor = database.query("t_wlan_support_by_ssid", null,
                    selection, selectionArgs, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                wlanSupportEntity = new WlanSupportEntity();
                wlanSupportEntity.supportId = cursor.getInt(cursor.getColumnIndex("_id"));
                wlanSupportEntity.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                wlanSupportEntity.description = cursor.getString(cursor.getColumnIndex("description"));
                wlanSupportEntity.authType = cursor.getInt(cursor.getColumnIndex("auth_type"));
                wlanSupportEntity.wlanType = cursor.getString(cursor.getColumnIndex("wlan_type"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return wlanSupportEntity;
    }

    private WlanLocationEntity findLocationRecord(String location, String ssid) {
        WlanLocationEntity locationEntity = null;
        if (!database.isOpen()) {
            openDatabase();
        }

        // Both location and SSID must match the same enabled row.
        String selection = "enabled = 1 and location = ? and ssid = ?";
        String[] selectionArgs = new String[]{location, ssid};
        Cursor cursor = null;
        try {
            cursor = database.query("t_wlan_support_by_location", null,
                    selection, selectionArgs, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                locationEntity = new WlanLocationEntity();
                locationEntity.entityId = cursor.getInt(cursor.getColumnIndex("_id"));
                locationEntity.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                locationEntity.location = cursor.getString(cursor.getColumnIndex("location"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return locationEntity;
    }
}
