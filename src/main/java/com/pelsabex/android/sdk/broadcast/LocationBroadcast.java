package com.pelsabex.android.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.constants.ActionNames;
import com.pelsabex.android.sdk.common.LocationCityMap;
import com.pelsabex.android.sdk.entity.LocationInfo;
import com.pelsabex.android.sdk.storage.PreferenceStore;
import com.pelsabex.android.sdk.util.LogUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 初始化地址信息
 */
public class LocationBroadcast extends BroadcastReceiver {

    /**
     * Set on each onReceive before saveCurrentLocation reads it.
     */
    private PreferenceStore prefs;

    /**
     * 保存当前位置
     */
    private void saveCurrentLocation(final Intent intent) {
        String result = intent.getStringExtra("result");
        // A missing or empty result leaves the stored location unchanged.
        if (result != null && !"".equals(result)) {
            try {
                JSONObject jso = new JSONObject(result);
                // getString throws when province is absent; the catch below then skips the save.
                String province = jso.getString("province");
                String city = "";

                //查找Hashmap，匹配地址
                Iterator iterator = LocationCityMap.regionNames.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (province.contains(key)) {
                        city = (String) LocationCityMap.regionNames.get(key);
                        break;
                    }
                }

                // Nothing is saved when no key matches.
                if (!"".equals(city)) {
                    LocationInfo loc = new LocationInfo();
                    loc.name = city;
                    // code may be null if the city has no entry in regionCodes.
                    loc.code = (String) LocationCityMap.regionCodes.get(city);
                    loc.updateTime = System.currentTimeMillis();
                    prefs.putString("pref_current_location_sina", loc.serialize());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        prefs = new PreferenceStore(context);
        final String action = intent.getAction();
        LogUtil.log("Receive broadcast event: " + action);
        if (ActionNames.LOCATION_RESULT.equals(action)) {
            saveCurrentLocation(intent);
        }
    }

}
