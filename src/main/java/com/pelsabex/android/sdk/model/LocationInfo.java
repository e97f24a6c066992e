/*
 * Holds a province and a city, each as a code plus a display name, with a last-updated time, and
 * converts to and from a JSON string. In that JSON the keys provinceCN and cityCN carry the name
 * fields.
 */
package com.pelsabex.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationInfo
{

    public String province;
    public String provinceName;
    public long lastUpdated;
    public String city;
    public String cityName;

    public LocationInfo()
    {
        // Strings start empty rather than null, and lastUpdated starts at 0.
        province = "";
        city = "";
        provinceName = "";
        cityName = "";
    }

    public String toJson()
    {
        JSONObject jsonobject = new JSONObject();
        // A JSONException is swallowed, and the method returns whatever keys were put before it.
        try
        {
            jsonobject.put("province", province);
            jsonobject.put("city", city);
            jsonobject.put("provinceCN", provinceName);
            jsonobject.put("cityCN", cityName);
            jsonobject.put("lastUpdated", lastUpdated);
        }
        catch(JSONException jsonexception) { }
        return jsonobject.toString();
    }

    public void fromJson(String json)
    {
        // Keys are read in the order shown, and the first missing key stops reading silently. If
        // city is absent, province, provinceName and lastUpdated are updated while city and
        // cityName keep their old values. Unparsable input changes nothing.
        try
        {
            JSONObject jsonobject = new JSONObject(json);
            province = jsonobject.getString("province");
            provinceName = jsonobject.getString("provinceCN");
            lastUpdated = jsonobject.getLong("lastUpdated");
            city = jsonobject.getString("city");
            cityName = jsonobject.getString("cityCN");
        }
        catch(JSONException jsonexception) { }
    }

    public String toString()
    {
        return (new StringBuilder("LocationObject [province=")).append(province).append(", city=").append(city).append(", provinceCN=").append(provinceName).append(", cityCN=").append(cityName).append(", lastUpdated=").append(lastUpdated).append("]").toString();
    }
}
