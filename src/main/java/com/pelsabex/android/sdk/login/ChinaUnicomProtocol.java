/*
 * Logs into a China Unicom portal. It fetches the probe URL with the Unicom User-Agent and fills
 * the loginForm the captive page shows. The reply to that POST must contain another loginForm,
 * whose basPushUrl gives the logout address. login maps loginByBas results: 0 becomes msgDone, -98
 * (no status or no form on the first page) becomes msgRetry, and anything else, or an exception,
 * becomes msgAuthenticate. logout posts the stored URL's query and counts only an HTTP 302 reply
 * as success. Nothing in this class assigns extraInfo or opReason, so they stay empty strings.
 */
package com.pelsabex.android.sdk.login;

import com.pelsabex.android.sdk.i.WlanProtocol;
import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.model.WebForm;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.network.NetworkChecker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 联通计费协议
 */
public class ChinaUnicomProtocol implements WlanProtocol {
    private String logoutUrl = "";
    private int opcode = -1;
    private String opReason = "";
    private String wlanHost = "";
    private String extraInfo = "";

    private int loginByBas(String sids, String password) {
        HttpUtils.clearCookies();
        Map result = PortalHelper.fetchPage(NetworkChecker.buildProbeUrl(),
                new String[] {AppConfig.unicomUserAgent}
        );

        // A fetch without a status entry is treated as no reachable portal, and -98 makes login
        // ask for a retry.
        if (!result.containsKey("status")) {
            return -98;
        }

        Map<String, String> props = new HashMap<String, String>();

        props.put("User-Agent", AppConfig.unicomUserAgent);

        String html = (String) result.get("html");

        WebForm loginForm = PortalHelper.findFormByNameOrId(html, "loginForm");

        if (loginForm == null) {
            return -98;
        }

        try {
            URL u = new URL(loginForm.action);
            this.wlanHost = u.getHost();
        }
        catch (MalformedURLException ignored) {
        }

        // "user@addr" gives sid "user" and userOpenAddress "addr". Without an '@', substring(0,
        // -1) throws, and login catches it.
        String userOpenAddress = sids.substring(sids.indexOf("@") + 1);

        String sid = sids.substring(0, sids.indexOf("@"));
        loginForm.attributes.put("username0", sid);
        loginForm.attributes.put("password0", password);
        loginForm.attributes.put("userOpenAddress", userOpenAddress);

        result = HttpUtils.postForMap(loginForm.action, PortalHelper.buildQueryString(loginForm.attributes, new boolean[] {true}), props, new boolean[0]);

        html = (String) result.get("html");

        loginForm = PortalHelper.findFormByNameOrId(html, "loginForm");

        // A reply without a loginForm means the login was rejected: opcode 1105 is recorded and
        // -99 leads to msgAuthenticate.
        if (loginForm == null) {
            this.opcode = 1105;
            return -99;
        }
        loginForm.action = ((String) loginForm.attributes.get("basPushUrl") + "logout.do");
        this.logoutUrl = loginForm.buildUrl();
        Logger.debug("logoutUrl=" + this.logoutUrl);
        this.opcode = 0;
        return this.opcode;
    }

    @Override
    public String getExtraInfo() {
        return this.extraInfo;
    }

    @Override
    public String getLogoutUrl() {
        return this.logoutUrl;
    }

    @Override
    public String getOpReason() {
        return this.opReason;
    }

    @Override
    public String getOpcode() {
        // The opcode is returned as text, and it reads "-1" before any login or logout has set it.
        return this.opcode + "";
    }

    @Override
    public String getWlanHost() {
        return this.wlanHost;
    }

    @Override
    public int login(String sids, String password, String portalUrl, String... params) {
        int result = -1;
        try {
            result = loginByBas(sids, password);
            if (result == 0) {
                return AppConstants.msgDone;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Only -98 asks the caller to retry; -99, -1 and exceptions all report an authentication
        // failure.
        return (result == -98 ? AppConstants.msgRetry : AppConstants.msgAuthenticate);
    }

    @Override
    public boolean logout(String logoutUrl) {
        boolean ret = false;

        try {
            URL url = new URL(logoutUrl);
            Map<String, String> props = new HashMap<String, String>();
            props.put("User-Agent", AppConfig.unicomUserAgent);

            String query = url.getQuery();
            // The query is cut off the URL and sent as the POST body to the bare address.
            String requestUrl = logoutUrl.replace("?" + query, "");

            Map<String, Object> result = HttpUtils.postForMap(requestUrl, query, props, new boolean[] {false});

            String status = (String) result.get("status");
            // Only status "302" counts as logged out. Other statuses leave ret false and opcode
            // unchanged, and a missing status throws and is logged.
            if (status.equals("302")) {
                ret = true;
                this.opcode = 0;
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }

        return ret;
    }
}
