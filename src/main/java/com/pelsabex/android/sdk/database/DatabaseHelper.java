/*
 * Creates and seeds a local SQLite store of supported SSIDs, per-location enablement, WLAN type
 * names and per-province web login scripts. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when the stored version is older than 5. Both build the same four tables and run the
 * same seeding, so an upgrade discards existing rows. Table creation and dropping log a
 * SQLException and carry on, while seeding lets failures propagate.
 */
package com.pelsabex.android.sdk.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsabex.android.sdk.config.RegionData;
import com.pelsabex.android.sdk.network.Logger;

import java.util.Iterator;
import java.util.Set;

public final class DatabaseHelper extends SQLiteOpenHelper
{

    public DatabaseHelper(Context context)
    {
        // These are the database file name and schema version. Raising the version makes the
        // framework call onUpgrade on existing installs, which rebuilds everything.
        super(context, "pelsabex.db", null, 5);
    }

    public void onCreate(SQLiteDatabase sqlitedatabase)
    {
        execSqlSafely(sqlitedatabase, "CREATE TABLE t_wlan_support_by_ssid (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, description TEXT, auth_type INTEGER, wlan_type INTEGER, login_needed INTEGER, enabled INTEGER)");
        execSqlSafely(sqlitedatabase, "CREATE TABLE t_wlan_support_by_location (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, location TEXT, enabled INTEGER)");
        execSqlSafely(sqlitedatabase, "CREATE TABLE t_wlan_type (_id INTEGER PRIMARY KEY,  type_name TEXT)");
        // Only this statement uses IF NOT EXISTS. The other three fail if their table already
        // exists, and that failure is only logged.
        execSqlSafely(sqlitedatabase, "CREATE TABLE IF NOT EXISTS t_web_protocol (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, province TEXT, login_form TEXT, login_js TEXT, logout_form TEXT, logout_js TEXT)");
        seedData(sqlitedatabase);
    }

    public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion)
    {
        // Both version numbers are ignored. Every upgrade drops all four tables, recreates them as
        // onCreate does and reseeds, so rows written at run time are lost.
        dropTable(sqlitedatabase, "t_wlan_support_by_ssid");
        dropTable(sqlitedatabase, "t_wlan_support_by_location");
        dropTable(sqlitedatabase, "t_wlan_type");
        dropTable(sqlitedatabase, "t_web_protocol");
        execSqlSafely(sqlitedatabase, "CREATE TABLE t_wlan_support_by_ssid (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, description TEXT, auth_type INTEGER, wlan_type INTEGER, login_needed INTEGER, enabled INTEGER)");
        execSqlSafely(sqlitedatabase, "CREATE TABLE t_wlan_type (_id INTEGER PRIMARY KEY,  type_name TEXT)");
        execSqlSafely(sqlitedatabase, "CREATE TABLE t_wlan_support_by_location (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, location TEXT, enabled INTEGER)");
        execSqlSafely(sqlitedatabase, "CREATE TABLE IF NOT EXISTS t_web_protocol (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, province TEXT, login_form TEXT, login_js TEXT, logout_form TEXT, logout_js TEXT)");
        seedData(sqlitedatabase);
    }

    /**
     * Drops a table if it is present. A SQLException is logged and swallowed, so the remaining
     * upgrade steps still run.
     */
    private static void dropTable(SQLiteDatabase sqlitedatabase, String tableName)
    {
        String sql = "drop table IF EXISTS " + tableName;
        try
        {
            sqlitedatabase.execSQL(sql);
        }
        catch(SQLException sqlexception)
        {
            Logger.logException(sqlexception);
        }
    }

    /**
     * Runs one statement, printing and logging any SQLException instead of throwing, so one bad
     * statement does not stop the ones after it.
     */
    private static void execSqlSafely(SQLiteDatabase sqlitedatabase, String sql)
    {
        try
        {
            sqlitedatabase.execSQL(sql);
        }
        catch(SQLException sqlexception1)
        {
            sqlexception1.printStackTrace();
            Logger.logException(sqlexception1);
        }
    }

    /**
     * Inserts fixed rows with plain execSQL, so any failure here throws to the framework. With N
     * keys in RegionData.provinceNames it writes 4 type rows, 6 SSID rows, 5N+3 location rows and
     * N web-protocol rows. For example, N = 10 gives 53 location rows.
     */
    private static void seedData(SQLiteDatabase sqlitedatabase)
    {
        // Type ids are given explicitly because t_wlan_type has no AUTOINCREMENT. Every seeded
        // SSID row stores 1 in wlan_type, the id given here to the first type.
        sqlitedatabase.execSQL("insert into t_wlan_type(_id,type_name) values(1,'Operator')");
        sqlitedatabase.execSQL("insert into t_wlan_type(_id,type_name) values(2,'School')");
        sqlitedatabase.execSQL("insert into t_wlan_type(_id,type_name) values(3,'Shop')");
        sqlitedatabase.execSQL("insert into t_wlan_type(_id,type_name) values(4,'Others')");
        sqlitedatabase.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('CMCC','\u4E2D\u56FD\u79FB\u52A8WLAN',1,1,0,1)");
        sqlitedatabase.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('CMCC-WEB','\u4E2D\u56FD\u79FB\u52A8WLAN',1,1,0,1)");
        sqlitedatabase.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('CMCC-Web','\u4E2D\u56FD\u79FB\u52A8WLAN',1,1,0,1)");
        // The same key set drives every per-province loop below. Each loop writes one row per key
        // in the set's iteration order, and that order decides the AUTOINCREMENT _id values.
        Set set = RegionData.provinceNames.keySet();
        String s;
        // The execSQL call sits in the for-update clause, so it runs after the body assigns s from
        // the iterator, writing one row per key.
        for(Iterator iterator = set.iterator(); iterator.hasNext(); sqlitedatabase.execSQL((new StringBuilder("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC','")).append(s).append("',1)").toString()))
            s = (String)iterator.next();

        Iterator iterator1 = set.iterator();
        String s1;
        for(; iterator1.hasNext(); sqlitedatabase.execSQL((new StringBuilder("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-WEB','")).append(s1).append("',1)").toString()))
            s1 = (String)iterator1.next();

        Iterator iterator2 = set.iterator();
        String s2;
        for(; iterator2.hasNext(); sqlitedatabase.execSQL((new StringBuilder("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-Web','")).append(s2).append("',1)").toString()))
            s2 = (String)iterator2.next();

        sqlitedatabase.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('CMCC-EDU','\u4E2D\u56FD\u79FB\u52A8\u6821\u56EDWLAN',1,1,0,1)");
        // This SSID gets three fixed location codes instead of one row per province key.
        sqlitedatabase.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','sh',1)");
        sqlitedatabase.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','ha',1)");
        sqlitedatabase.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','sd',1)");
        sqlitedatabase.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('ChinaNet','\u4E2D\u56FD\u7535\u4FE1WLAN',1,1,1,1)");
        Iterator iterator3 = set.iterator();
        String s3;
        for(; iterator3.hasNext(); sqlitedatabase.execSQL((new StringBuilder("insert into t_wlan_support_by_location(ssid,location,enabled) values('ChinaNet','")).append(s3).append("',1)").toString()))
            s3 = (String)iterator3.next();

        sqlitedatabase.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('ChinaUnicom','\u4E2D\u56FD\u8054\u901AWLAN',1,1,1,1)");
        Iterator iterator4 = set.iterator();
        String s4;
        for(; iterator4.hasNext(); sqlitedatabase.execSQL((new StringBuilder("insert into t_wlan_support_by_location(ssid,location,enabled) values('ChinaUnicom','")).append(s4).append("',1)").toString()))
            s4 = (String)iterator4.next();

        Iterator iterator5 = set.iterator();
        do
        {
            if(!iterator5.hasNext())
                break;
            String s5 = (String)iterator5.next();
            // Builds one web-protocol row per province key for the last SSID. Every row has the
            // same form names and scripts; only the province column differs.
            String s6 = (new StringBuilder("insert into t_web_protocol(ssid,province,login_form,login_js,logout_form,logout_js) values('ChinaUnicom','")).append(s5).toString();
            // The login script carries three %s placeholders that fill the username0 field, the
            // password0 field and the userOpenAddress input, in that order, before calling
            // loginsubmit. The logout script only calls exit_programs.
            String s7 = (new StringBuilder(String.valueOf(s6))).append("','loginForm', 'javascript: {document.getElementById(\"username0\").value=\"%s\";document.getElementById(\"password0\").value=\"%s\";$(\"#userOpenAddress\").val(\"%s\");loginsubmit(\"0\");}','loginForm','javascript:exit_programs();')").toString();
            sqlitedatabase.execSQL(s7);
        } while(true);
    }
}
