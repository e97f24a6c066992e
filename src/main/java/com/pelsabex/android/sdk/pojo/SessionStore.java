/*
 * Holds one process-wide map from ssid to Online, built lazily on the first get and bound to the
 * Context passed at that first call. The save methods build an Online from the accountResponse in
 * AppState, and saveOnline also uses stateMap. They then store it under the ssid, so a later save
 * for the same ssid replaces the earlier one.
 */
package com.pelsabex.android.sdk.pojo;

import android.content.Context;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SessionStore {
    private static SessionStore sSessionStore;

    private HashMap mOnlines;
    private Context mContext;

    private SessionStore(Context appContext) {
        mContext = appContext;

        mOnlines = new HashMap();
    }

    /**
     * Later calls return the existing instance, and the Context they pass is ignored.
     */
    public static SessionStore get(Context c) {
        if (sSessionStore == null) {
            sSessionStore = new SessionStore(c);
        }
        return sSessionStore;
    }

    /**
     * Deletes through the iterator, which is the legal way to remove while iterating a HashMap. It
     * drops entries whose getRemainDuration is -1, meaning the time has run out.
     */
    private void removeExpiredOnlines() {
        Iterator it = mOnlines.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            Online online = (Online) pair.getValue();
            // 负数
            if (online.getRemainDuration() == -1) {
                it.remove();
            }
        }
    }

    /**
     * Keyed by getSsid; an existing entry for the same ssid is replaced, and a null ssid is
     * allowed as a HashMap key.
     */
    public void addOnline(Online online) {
        mOnlines.put(online.getSsid(), online);
    }

    public Online getOnline(String ssid) {
        return (Online) mOnlines.get(ssid);
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller affect the store; getSessions
     * returns the same map.
     */
    public HashMap getOnlines() {
        return mOnlines;
    }

    public HashMap getSessions() {
        return mOnlines;
    }

    public void printOnlines() {
        Iterator it = mOnlines.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            Logger.debug((String) pair.getKey() + "===>" + ((Online) pair.getValue()).toString());
        }
    }

    /**
     * Returns true only when the stored value is non-null; a missing ssid returns false and leaves
     * the map as it is.
     */
    public boolean removeOnline(String ssid) {
        if (getOnline(ssid) != null) {
            mOnlines.remove(ssid);
            return true;
        }

        return false;
    }

    /**
     * Uses the one-argument Online constructor, so only account fields are set, and status and
     * opCode are 0. AppState.accountResponse must be set beforehand.
     */
    public void saveChinaUnicomOnline() {
        RequestAccountResponse requestAccountResponse = AppState.get(mContext).accountResponse;

        Online online = new Online(requestAccountResponse);

        removeOnline(requestAccountResponse.data.ssid);
        addOnline(online);
    }

    /**
     * Also reads AppState.stateMap, which must hold numeric "status" and "opCode" strings for the
     * Online constructor to succeed.
     */
    public void saveOnline() {
        RequestAccountResponse requestAccountResponse = AppState.get(mContext).accountResponse;
        HashMap extraParams = AppState.get(mContext).stateMap;
        String ssid = requestAccountResponse.data.ssid;
        Online online = new Online(requestAccountResponse, extraParams);

        removeOnline(ssid);
        addOnline(online);
    }

    public void updateOnline(Online online) {
        mOnlines.put(online.getSsid(), online);
    }
}
