/*
 * Stores the user's current province when a location result broadcast arrives. onReceive creates a
 * PreferenceStore and, only for PortalHelper.actionSinaLocationReceived, passes the intent to
 * saveCurrentLocation. That parses the "result" JSON, maps the province name to a code through
 * RegionData and saves a LocationInfo as JSON under "pref_current_location_sina". The
 * ActionReceiver setters do nothing.
 */
package com.pelsabex.android.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelsabex.android.sdk.config.RegionData;
import com.pelsabex.android.sdk.model.LocationInfo;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.receiver.ActionReceiver;
import com.pelsabex.android.sdk.service.WifiSdk;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.android.sdk.network.Logger;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 初始化地址信息
 */
public class LocationBroadcast extends BroadcastReceiver implements ActionReceiver {

    /**
     * Assigned at the start of each onReceive, before saveCurrentLocation can use it.
     */
    private PreferenceStore prefs;

    /**
     * 保存当前位置
     */
    private void saveCurrentLocation(final Intent intent) {
        String result = intent.getStringExtra("result");
        if (result != null && !"".equals(result)) {
            try {
                JSONObject jso = new JSONObject(result);
                // A missing "province" key throws, is caught below, and nothing is saved.
                String province = jso.getString("province");
                String provinceCode = "";

                //查找Hashmap，匹配地址
                Iterator iterator = RegionData.provinceCodes.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // Matches by substring, so a key contained in the province name is enough; if
                    // several keys match, the first one the iterator yields wins.
                    if (province.contains(key)) {
                        provinceCode = (String) RegionData.provinceCodes.get(key);
                        break;
                    }
                }

                // With no match the code stays empty and the previously stored location is kept
                // unchanged.
                if (!"".equals(provinceCode)) {
                    LocationInfo loc = new LocationInfo();
                    loc.province = provinceCode;
                    // provinceName may be null if the code has no entry in provinceNames.
                    loc.provinceName = (String) RegionData.provinceNames.get(provinceCode);
                    // Milliseconds since the epoch at the moment of saving.
                    loc.lastUpdated = System.currentTimeMillis();
                    prefs.putString("pref_current_location_sina", loc.toJson());
                }
            } catch (Exception e) {
                // Parse failures are only printed; the broadcast is otherwise ignored.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        prefs = new PreferenceStore(context);
        final String action = intent.getAction();
        Logger.debug("Receive broadcast event: " + action);
        if (PortalHelper.actionSinaLocationReceived.equals(action)) {
            saveCurrentLocation(intent);
        }
    }

    @Override
    public void setHandler(Handler handler) {
    }

    @Override
    public void setService(WifiSdk service) {
    }

}
