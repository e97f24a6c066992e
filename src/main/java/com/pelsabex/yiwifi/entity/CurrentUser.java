/*
 * Keeps the logged-in user as one process-wide instance, backed by a preference entry that holds a
 * JSON string. getCurrentUser creates the instance on its first call and loads any saved user.
 * Setters change fields only in memory until saveUser writes them all back. removeUser blanks both
 * the entry and the fields, and isValid reports a user as present whenever a user id is held.
 */
package com.pelsabex.yiwifi.entity;

import android.content.Context;

import com.pelsabex.yiwifi.data.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser {
    private static final String JSON_EXPIRED_AT = "expiredAt";
    private static final String JSON_LOGINED_AT = "loginedAt";
    private static final String JSON_PLATFORM = "platform";
    private static final String JSON_TOKEN = "rememberToken";
    private static final String JSON_SHORT_ID = "shortId";
    private static final String JSON_USER_ID = "userId";
    private static final String JSON_PROMO_CODE = "promoCode";

    private long mExpiredAt;

    private long mLoginedAt;

    private String mPlatform;

    private String mShortId;
    private String mToken;
    private String mUserId;
    private String mPromoCode;

    private PreferenceStore mPrefs;

    /**
     * Single shared instance, created lazily by getCurrentUser and kept for the life of the
     * process.
     */
    private static CurrentUser sCurrentUser;

    public static CurrentUser getCurrentUser(Context context) {
        if (sCurrentUser == null) {
            sCurrentUser = new CurrentUser(context);
        }
        return sCurrentUser;
    }

    private CurrentUser(Context context) {
        mPrefs = new PreferenceStore(context);
        try {
            // A load failure is only printed, so construction still succeeds with whatever fields
            // were set before the failure.
            loadUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadUser() throws JSONException {
        // An empty string means no saved user; it is both the default here and the value
        // removeUser writes.
        String json = mPrefs.getString("pref_logined_user", "");
        if (!"".equals(json)) {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when a key is absent, which stops the load, but fields read before
            // that keep their values. Login and expiry times are never read back, so after a
            // reload they stay at 0.
            mUserId = jsonObject.getString(JSON_USER_ID);
            mShortId = jsonObject.getString(JSON_SHORT_ID);
            mToken = jsonObject.getString(JSON_TOKEN);
            mPlatform = jsonObject.getString(JSON_PLATFORM);
            mPromoCode = jsonObject.getString(JSON_PROMO_CODE);
        }
    }

    public boolean isValid() {
        // Only the user id decides validity; the token and other fields are not checked.
        return !(mUserId == null);
    }

    public void removeUser() {
        mPrefs.putString("pref_logined_user", "");
        mUserId = null;
        mShortId = null;
        mToken = null;
        mPlatform = null;
        // -1 is written for both times when the user is removed, unlike the 0 a fresh instance
        // holds.
        mLoginedAt = -1;
        mExpiredAt = -1;
    }

    public void saveUser() throws JSONException {
        // Overwrites the whole saved entry with all seven fields from memory.
        mPrefs.putString("pref_logined_user", toJSON().toString());
    }

    private JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JSON_USER_ID, mUserId);
        jsonObject.put(JSON_SHORT_ID, mShortId);
        jsonObject.put(JSON_TOKEN, mToken);
        jsonObject.put(JSON_PLATFORM, mPlatform);
        jsonObject.put(JSON_LOGINED_AT, mLoginedAt);
        jsonObject.put(JSON_EXPIRED_AT, mExpiredAt);
        jsonObject.put(JSON_PROMO_CODE, mPromoCode);
        return jsonObject;
    }

    @Override
    public String toString() {
        return mUserId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public long getLoginedAt() {
        return mLoginedAt;
    }

    public long getExpiredAt() {
        return mExpiredAt;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getShortId() {
        return mShortId;
    }

    public void setShortId(String shortId) {
        mShortId = shortId;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setLoginedAt(long loginedAt) {
        mLoginedAt = loginedAt;
    }

    public void setExpiredAt(long expiredAt) {
        mExpiredAt = expiredAt;
    }

	public String getPromoCode() {
		return mPromoCode;
	}

	public void setPromoCode(String promoCode) {
		this.mPromoCode = promoCode;
	}
}
