/*
 * Public entry point for the app's server calls. Each public method wraps its arguments in a task
 * and submits it to the executor shared through BaseApi, so the call returns at once and results
 * arrive later as Handler messages. On a pool thread, each task builds a parameter map and a
 * request object and calls sendRequest. sendRequest wraps the params in a signed envelope, posts
 * it as JSON, and then either lets the request handle the reply or sends a result code. Several
 * entry points queue nothing unless a client id, and sometimes a user id, is stored;
 * registerDevice does the reverse.
 */
package com.pelsabex.yiwifi.api;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.pelsabex.android.sdk.security.Digest;
import com.pelsabex.yiwifi.data.HttpUtils;
import com.pelsabex.yiwifi.pojo.BaseRequest;
import com.pelsabex.yiwifi.request.BaseRequest2;
import com.pelsabex.yiwifi.util.Logger;
import com.pelsabex.yiwifi.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient extends BaseApi {
    /**
     * Checked before every send; when background data is off, no HTTP call is made and the handler
     * gets 500.
     */
    private NetworkUtils networkChecker;

    public ApiClient(Context context) {
        super(context);
        networkChecker = new NetworkUtils(context);
    }

    /**
     * Turns the sign string into bytes with the platform default charset. A blank string is
     * replaced by a fixed placeholder so the digest still gets input.
     */
    private byte[] toSignBytes(String signString) {
        if (StringUtils.isBlank(signString))
            signString = "Unknown";
        return signString.getBytes();
    }

    /**
     * Runs on the calling task's pool thread and blocks on the HTTP post. JSON and IO exceptions
     * propagate to the task, which turns them into its own failure code.
     */
    void sendRequest(BaseRequest2 request) throws IOException, JSONException {
        if (networkChecker.isBackgroundDataEnabled()) {
            Map<String, String> httpHeaders = new HashMap<String, String>();
            httpHeaders.put("Content-Type", "application/json");
            BaseRequest httpRequest = new BaseRequest();
            httpRequest.setPlatform("Android");
            httpRequest.setPv(getProtocolVersion());
            // Platform, protocol version, timestamp, version code and data are all set before
            // toSignString is called, so they feed the checksum. setChecksum has to follow every
            // other setter, and toJson has to follow setChecksum.
            httpRequest.setTimestamp(System.currentTimeMillis());
            httpRequest.setVersionCode(getVersionCode());
            httpRequest.setData(request.getParams());
            Digest signer = Digest.createInstance();
            signer.input(toSignBytes(httpRequest.toSignString()));
            // The digest is Base64-encoded with NO_WRAP, so the checksum has no line breaks and
            // stays one JSON string value.
            httpRequest.setChecksum(Base64.encodeToString(signer.hash(), Base64.NO_WRAP));
            String postData = httpRequest.toJson();
            // The request's own headers go to postBody as a separate map from the fixed
            // Content-Type header.
            Map<String, String> extHeaders = request.getHeaders();
            Logger.trace("Reqeust: " + request.getUrl() + " data: " + postData);
            String response = HttpUtils.postBody(request.getUrl(), postData, httpHeaders, extHeaders);
            // A reply that is not JSON, such as an empty body, produces 501, and the request's
            // handleResponse is not called.
            if (StringUtils.isJson(response)) {
                JSONObject json = new JSONObject(response);
                // getInt throws JSONException when "code" is missing or not numeric, and the
                // calling task maps that to its failure code.
                int code = json.getInt("code");
                Logger.trace("Post Response: " + json.toString());
                // Server codes 1 to 6 become 502 to 507 (code plus 501, so 3 gives 504) and skip
                // the request's parsing. Code 0 and any other value go to handleResponse.
                switch (code) {
                    case 0:
                        request.handleResponse(json);
                        break;
                    case 1:
                        sendResultCode(request.getHandler(), 502);
                        break;
                    case 2:
                        sendResultCode(request.getHandler(), 503);
                        break;
                    case 3:
                        sendResultCode(request.getHandler(), 504);
                        break;
                    case 4:
                        sendResultCode(request.getHandler(), 505);
                        break;
                    case 5:
                        sendResultCode(request.getHandler(), 506);
                        break;
                    case 6:
                        sendResultCode(request.getHandler(), 507);
                        break;
                    default:
                        request.handleResponse(json);
                        break;
                }
            } else {
                sendResultCode(request.getHandler(), 501);
            }
        } else
            sendResultCode(request.getHandler(), 500);
    }


    public void registerDevice(Handler handler) {
        // Queues only while no client id is stored. With an id present the call returns without
        // sending any message to the handler.
        if ("".equals(getClientId())) {
            RegisterDeviceTask task = new RegisterDeviceTask(this, handler);
            executor.submit(task);
        }
    }

    public void fetchVipInfo(Handler handler) {
        // Both ids must be non-empty; otherwise nothing is queued and the handler hears nothing.
        if (!"".equals(getClientId()) && !"".equals(getUserId())) {
            VipInfoTask task = new VipInfoTask(this, handler);
            executor.submit(task);
        }
    }

    public void submitFeedback(String content, String contactInfo, Handler handler) {
        if (!"".equals(getClientId())) {
            SubmitFeedbackTask task = new SubmitFeedbackTask(this, content, contactInfo, handler);
            executor.submit(task);
        }
    }

    public void thirdPartyLogin(Handler handler, String platform, String nickname, String iconUrl) {
        if (!"".equals(getClientId())) {
            ThirdPartyLoginTask task = new ThirdPartyLoginTask(this, platform, nickname, iconUrl, handler);
            executor.submit(task);
        }
    }

    public void logout(Handler handler) {
        if (!"".equals(getClientId()) && !"".equals(getUserId())) {
            LogoutTask task = new LogoutTask(this, handler);
            executor.submit(task);
        }
    }

    /**
     * Unlike the calls above, no id is checked here, so the task is queued even before a client id
     * exists.
     */
    public void queryAsset(Handler handler) {
        QueryAssetTask task = new QueryAssetTask(this, handler);
        executor.submit(task);
    }

    public int getRemainScore(){
        return prefs.getInt("pref_user_remain_score");
    }

    /**
     * Maximum online minutes for an unbound user: the remaining score, taken as one minute a
     * point (connecting needs more than 60 of it).
     */
    public int getMaxDuration() {
        return getRemainScore();
    }

    public void fetchProductList(int vipType, Handler handler) {
        ProductListRunnable task = new ProductListRunnable(this, vipType, handler);
        executor.submit(task);
    }

    public void fetchActivityList(Handler handler) {
        ActivityListRunnable task = new ActivityListRunnable(this, handler);
        executor.submit(task);
    }

    public void createAlipayOrder(int productId, Handler handler) {
        AlipayOrderTask task = new AlipayOrderTask(this, productId, handler);
        executor.submit(task);
    }

    public void createCreditOrder(int productId, Handler handler) {
        CreditOrderTask task = new CreditOrderTask(this, productId, handler);
        executor.submit(task);
    }

    public void checkIn(Handler handler) {
        CheckInTask task = new CheckInTask(this, handler);
        executor.submit(task);
    }

    public void redeemCoupon(String couponCode, Handler handler) {
        RedeemCouponTask task = new RedeemCouponTask(this, couponCode, handler);
        executor.submit(task);
    }

    public void queryBeInvited(Handler handler) {
        QueryBeInvitedTask task = new QueryBeInvitedTask(this, handler);
        executor.submit(task);
    }

    public void bindWifi(String ssid, Handler handler) {
        BindWifiTask task = new BindWifiTask(this, ssid, handler);
        executor.submit(task);
    }

    public void queryUserStatus(String province, Handler handler) {
        UserStatusTask task = new UserStatusTask(this, province, handler);
        executor.submit(task);
    }

    public void bindPc(String bindCode, Handler handler) {
        Logger.debug("do pc bind request");
        PcBindTask task = new PcBindTask(this, bindCode, handler);
        executor.submit(task);
    }

    public void checkUpdate(Boolean force, Handler handler) {
        // 24 * 60 * 1000 ms is 1,440,000 ms, or 24 minutes. With force false, a check is queued
        // only when more time than that has passed since the stored timestamp; a timestamp 10
        // minutes old queues nothing.
        if (force || System.currentTimeMillis() - prefs.getLong("pref_last_update_check_timestamp") > 24 * 60 * 1000) {
            CheckUpdateTask task = new CheckUpdateTask(this, handler);
            executor.submit(task);
        }
    }
}
