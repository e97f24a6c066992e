/*
 * Implements WISPr-style login and logout. The portal page's embedded WISPr XML supplies a login
 * URL, the credentials are posted there, and the reply XML's response code decides the outcome.
 * login clears cookies, runs loginByWispr and reports msgDone only for response code 50; logout
 * fetches the logoff URL and succeeds only on code 150. wlanHost, logoutUrl and opcode are
 * protected, so subclasses such as ChinaNetAhProtocol can fill them and reuse these getters.
 */
package com.pelsabex.android.sdk.login;

import com.pelsabex.android.sdk.i.WlanProtocol;
import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.model.PortalReply;
import com.pelsabex.android.sdk.model.WebForm;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WisprProtocol implements WlanProtocol {
    protected String wlanHost = "";
    protected String logoutUrl = "";
    protected int opcode = -1;
    private String opReason = "";

    public WisprProtocol() {
    }

    /**
     * Returns the WISPr response code, where 50 is success. It returns -1 on an empty page, a
     * wrong reply type or missing reply XML, -98 when no http URL can be found, and -100 when a
     * rooted device would send over plain http.
     */
    private int loginByWispr(String portalUrl, String sids, String password) {
        Logger.trace("loginByForm url:" + portalUrl);

        // portalUrl may hold HTML instead of a URL; then the action of the form returned for an
        // empty name is used.
        if (!portalUrl.startsWith("http")) {
            WebForm form = PortalHelper.findFormByNameOrId(portalUrl, "");
            portalUrl = form.action;
        }

        if (!portalUrl.startsWith("http")) {
            return -98;
        }

        // Plain-http URLs on the ct10000 host are upgraded by rewriting every "http" substring to
        // "https".
        if ((!portalUrl.startsWith("https")) && (portalUrl.contains("wlan.ct10000.com"))) {
            portalUrl = portalUrl.replace("http", "https");
        }

        int result = -1;
        Map<String, String> props = new HashMap<String, String>();
        props.put("User-Agent", AppConfig.wisprUserAgent);

        Map<String, Object> map = HttpUtils.getForMap(portalUrl, props, true);

        String content = (String) map.get("html");

        if ("".equals(content)) {
            return -1;
        }

        String wispr = PortalHelper.extractWispXml(content);

        PortalReply reply = PortalHelper.parseAuthReply(wispr);

        // Only a reply of type 1 continues, because its loginUrl is where the credentials are
        // posted.
        if (reply.replyType != 1) {
            return -1;
        }

        // Escaped ampersands from the XML are restored so the login URL's query parameters
        // separate correctly.
        reply.loginUrl = reply.loginUrl.replace("&amp;", "&");

        if ((!reply.loginUrl.startsWith("http")) && (!reply.loginUrl.startsWith("HTTP"))) {
            // Relative login URLs are completed only for the portal.wifi.189.cn host. Others stay
            // relative, so the URL parse below fails silently and wlanHost keeps its earlier
            // value.
            if (portalUrl.contains("portal.wifi.189.cn")) {
                reply.loginUrl = "https://portal.wifi.189.cn/login" + reply.loginUrl;
            }

        }
        Logger.trace("WisprParam:" + reply);
        try {
            URL u = new URL(reply.loginUrl);
            this.wlanHost = u.getHost();
        }
        catch (MalformedURLException ignored) {
        }

        Map<String, String> loginFields = new HashMap<String, String>();
        loginFields.put("button", "Login");
        loginFields.put("UserName", sids);
        loginFields.put("Password", password);
        loginFields.put("FNAME", "0");

        loginFields.put("OriginatingServer", "http://www.baidu.com");

        String postData = PortalHelper.buildQueryString(loginFields, new boolean[] {true});

        boolean isRooted = AppState.isRooted();
        Logger.trace("phone is rooted=" + isRooted);

        // On rooted devices credentials are sent only over https; otherwise opcode and the result
        // become -100, and login reports msgAuthenticate.
        if ((isRooted) && (!reply.loginUrl.toLowerCase().startsWith("https"))) {
            this.opcode = -100;
            return -100;
        }

        boolean[] flags = {true};
        Map loginResponse = HttpUtils.postForMap(reply.loginUrl, postData, props, flags);

        String html = (String) loginResponse.get("html");

        if (PortalHelper.isBlank(html)) {
            return -1;
        }

        String replyXml = PortalHelper.extractWispXml(html);

        if (PortalHelper.isBlank(replyXml))
            return -1;
        Logger.trace("login wispr result:" + replyXml);
        reply = PortalHelper.parseAuthReply(replyXml);

        // The login reply must be of type 2. Its responseCode and replyMessage become opcode and
        // opReason for the getters.
        if (reply.replyType != 2) {
            return -1;
        }

        result = reply.responseCode;
        this.opcode = reply.responseCode;
        this.opReason = reply.replyMessage;
        Logger.trace("chinaNet code:" + reply.responseCode);

        // Only code 50 replaces logoutUrl; any other code leaves the earlier value.
        if (reply.responseCode == 50)
            this.logoutUrl = reply.logoffUrl;

        return result;
    }

    @Override
    public String getExtraInfo() {
        // Returns null, unlike the other getters, which return empty strings before any login.
        return null;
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
        return this.opcode + "";
    }

    @Override
    public String getWlanHost() {
        return this.wlanHost;
    }

    @Override
    public int login(String sids, String password, String portalUrl, String... params) {
        int result = -1;

        HttpUtils.clearCookies();

        try {
            result = loginByWispr(portalUrl, sids, password);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // An exception leaves result at -1, so it is reported as msgAuthenticate.
        return (result == 50 ? AppConstants.msgDone : AppConstants.msgAuthenticate);
    }

    @Override
    public boolean logout(String logoutUrl) {
        boolean ret = false;

        Logger.trace("logoutUrl:" + logoutUrl);
        HttpUtils.clearCookies();

        try {
            Map<String, String> props = new HashMap<String, String>();
            props.put("User-Agent", AppConfig.wisprUserAgent);

            Map<String, Object> map = HttpUtils.getForMap(logoutUrl, props, true);
            String content = (String) map.get("html");

            // An empty page or missing WISPr XML means failure; otherwise only response code 150
            // counts as logged out.
            if ("".equals(content)) {
                ret = false;
            } else {
                String wispr = PortalHelper.extractWispXml(content);
                Logger.trace("Logout wispr:" + wispr);
                if (wispr == null) {
                    return false;
                }
                PortalReply reply = PortalHelper.parseAuthReply(wispr);
                ret = reply.responseCode == 150;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return ret;
    }
}
