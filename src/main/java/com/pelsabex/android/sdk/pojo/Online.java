/*
 * Records one online session for an ssid: the account and session fields come from a
 * RequestAccountResponse, and status and extra values from a map in the second constructor.
 * clientElapsedRealtime is taken from SystemClock.elapsedRealtime at construction, in
 * milliseconds. getOnlineTime and getRemainDuration both measure from that point, in whole
 * seconds. The no-arg constructor leaves it at 0 until setClientElapsedRealtime is called.
 */
package com.pelsabex.android.sdk.pojo;

import android.os.SystemClock;

import java.util.Date;
import java.util.HashMap;

/**
 * AP上线接口POJo
 */
public class Online {
    public String sessionId;
    private String ssid;
    private String province;
    private long accountId;
    private String wlanUsername;
    private String wlanPassword;
    private int authMethod;
    public int duration;

    public int status;
    public int opCode;
    public String opReason;
    public String logoutUrl;
    public String wlanHost;
    public String extraInfo;
    // 服务器响应时间戳
    public long serverStartTimestamp;
    // client 上线 时间
    public long clientElapsedRealtime;
    // max duration in seconds
    private int maxDuration;

    public Date updatedAt;
    public Date createdAt;

    public String localIp;

    /**
     * Fills only the two dates; every other field keeps its Java default, including
     * clientElapsedRealtime, which is 0.
     */
    public Online() {

        updatedAt = new Date();
        createdAt = new Date();
    }

    /**
     * Status and opCode start at 0, and opReason and logoutUrl start as empty strings; province,
     * city, wlanHost, extraInfo and localIp stay null.
     */
    public Online(RequestAccountResponse response) {
        this.sessionId = response.data.sessionId;
        this.ssid = response.data.ssid;
        // account info
        this.accountId = response.data.accountId;
        this.wlanUsername = response.data.wlanUsername;
        this.wlanPassword = response.data.wlanPassword;
        this.duration = response.data.duration;
        this.authMethod = response.data.authMethod;

        this.status = 0;
        this.opCode = 0;
        opReason = "";
        this.logoutUrl = "";
        // 应用向服务器请求接口的时间
        this.clientElapsedRealtime = SystemClock.elapsedRealtime();
        this.serverStartTimestamp = response.getTimestamp();

        updatedAt = new Date();
        createdAt = new Date();
    }

    /**
     * All values in extraParams are cast to String. status and opCode must be present as decimal
     * strings, or Integer.valueOf throws NumberFormatException; the other keys may be missing and
     * give null.
     */
    public Online(RequestAccountResponse response, HashMap extraParams) {
        this.sessionId = response.data.sessionId;
        this.ssid = response.data.ssid;
        this.province = (String) extraParams.get("province");
        this.city = (String) extraParams.get("city");
        // account info
        this.accountId = response.data.accountId;
        this.wlanUsername = response.data.wlanUsername;
        this.wlanPassword = response.data.wlanPassword;
        this.duration = response.data.duration;
        this.authMethod = response.data.authMethod;

        this.status = Integer.valueOf((String) extraParams.get("status"));
        this.opCode = Integer.valueOf((String) extraParams.get("opCode"));
        this.opReason = (String) extraParams.get("opReason");
        this.wlanHost = (String) extraParams.get("wlanHost");
        this.extraInfo = (String) extraParams.get("extraInfo");

        this.logoutUrl = (String) extraParams.get("logoutUrl");

        // 应用向服务器请求接口的时间
        this.clientElapsedRealtime = SystemClock.elapsedRealtime();
        this.serverStartTimestamp = response.getTimestamp();
        this.localIp = (String) extraParams.get("localIp");

        updatedAt = new Date();
        createdAt = new Date();
    }

    public long getAccountId() {
        return accountId;
    }

    public int getAuthMethod() {
        return authMethod;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * Whole seconds since clientElapsedRealtime, truncated; for example 125400 ms elapsed gives
     * 125.
     */
    public long getOnlineTime() {
        return (SystemClock.elapsedRealtime() - clientElapsedRealtime) / 1000;
    }

    public int getOpCode() {
        return opCode;
    }

    public String getOpReason() {
        return opReason;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Counts down from maxDuration when it is non-zero and below duration, and otherwise from
     * duration. Any negative result becomes -1, and exactly zero is returned as 0. For example,
     * with duration 3600, maxDuration 1800 and 100 s elapsed, the result is 1700. With maxDuration
     * 0 it would be 3500. After 4000 s the value would be -400, so -1 is returned.
     */
    public int getRemainDuration() {

        int timeConsumed;
        long currentTime = SystemClock.elapsedRealtime();

        if (maxDuration != 0 && maxDuration < duration) {
            timeConsumed = (int) ((currentTime - this.clientElapsedRealtime) / 1000);
            timeConsumed = maxDuration - timeConsumed;

        } else {
            timeConsumed = (int) ((currentTime - this.clientElapsedRealtime) / 1000);
            timeConsumed = duration - timeConsumed;
        }

        if (timeConsumed < 0) {
            timeConsumed = -1;
        }
        return timeConsumed;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSsid() {
        return ssid;
    }

    public String getWlanPassword() {
        return wlanPassword;
    }

    public String getWlanUsername() {
        return wlanUsername;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setAuthMethod(int authMethod) {
        this.authMethod = authMethod;
    }

    /**
     * Restarts both getOnlineTime and getRemainDuration from the current moment.
     */
    public void setClientElapsedRealtime() {
        this.clientElapsedRealtime = SystemClock.elapsedRealtime();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setUpdatedAt() {
        this.updatedAt = new Date();
    }

    @Override
    public String toString() {
        return "Session [sessionId=" + sessionId + ", ssid=" + ssid + ", province = " + province + ", accountId="
                + accountId + ", authMethod" + authMethod + ", duration=" + duration + ", maxDuration=" + maxDuration
                + ", logoutUrl=" + logoutUrl + ",clientElapsedRealtime=" + clientElapsedRealtime + "]";
    }

    /**
     * Set only by the map-based constructor and not read anywhere in the class.
     */
    private String city;
}
