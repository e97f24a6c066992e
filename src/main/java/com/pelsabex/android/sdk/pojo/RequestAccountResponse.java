/*
 * Parses an account reply into credentials, a session id, an ssid, a duration and a list of
 * province names, read only when the code is zero. It also stamps the creation moment with
 * SystemClock.elapsedRealtime, which isExpired compares against. isProvinceMatched reads
 * data.provinces, which only the parsing Data constructor fills.
 */
package com.pelsabex.android.sdk.pojo;

import android.os.SystemClock;

import com.pelsabex.android.sdk.config.TimeoutConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/*
 * application server account get account response
 */
public class RequestAccountResponse extends BaseResponse {
    public Data data;
    /**
     * Milliseconds from SystemClock.elapsedRealtime at construction, so it is not affected by
     * wall-clock changes.
     */
    private long createTime;

    public RequestAccountResponse() {
        data = new Data();
        createTime = SystemClock.elapsedRealtime();
    }

    public RequestAccountResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        data = new Data();
        createTime = SystemClock.elapsedRealtime();
        if (getCode() == 0) {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            data = new Data(dataObj);
        }
    }

    public boolean isExpired() {
        // scanIntervalSec is turned into milliseconds with a long multiply. For example, with an
        // interval of 30 the reply counts as expired once more than 30000 ms have passed.
        if (SystemClock.elapsedRealtime() - createTime > TimeoutConstants.scanIntervalSec * 1000L) {
            return true;
        }

        return false;
    }

    /**
     * Does an exact, case-sensitive linear scan. province must be non-null, and data.provinces
     * must be set, which is true only after a zero-code parse; on the default Data the list is
     * null.
     */
    public boolean isProvinceMatched(String province) {
        boolean isProvinceMatched = false;
        for (int i = 0; i < data.provinces.size(); i++) {
            if (province.equals((String) data.provinces.get(i))) {
                isProvinceMatched = true;
                break;
            }
        }

        return isProvinceMatched;
    }

    public class Data {
        public long accountId;
        public String wlanUsername;
        public String wlanPassword;
        public String ssid;
        public int duration; // seconds
        public List provinces;
        public String sessionId;
        public int authMethod;

        /**
         * authMethod defaults to 1 only here; all other fields keep their Java defaults.
         */
        public Data() {
            authMethod = 1;
        }

        public Data(JSONObject dataObj) throws JSONException {
            // This default is overwritten two lines later, because "authMethod" is a required key
            // read with getInt.
            authMethod = 1;

            sessionId = dataObj.getString("sessionId");
            wlanUsername = dataObj.getString("wlanUsername");
            wlanPassword = dataObj.getString("wlanPassword");
            ssid = dataObj.getString("ssid");
            accountId = dataObj.getLong("accountId");
            duration = dataObj.getInt("duration");
            authMethod = dataObj.getInt("authMethod");

            // Copies each array element as a String; an empty array leaves an empty list.
            provinces = new ArrayList();

            JSONArray provincesJson = dataObj.getJSONArray("provinces");
            for (int i = 0; i < provincesJson.length(); i++) {
                provinces.add(provincesJson.getString(i));
            }
        }
    }
}
