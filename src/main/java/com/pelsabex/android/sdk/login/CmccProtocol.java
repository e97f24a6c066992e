/*
 * Logs a device into a Wi-Fi portal and out of it by scraping the portal's HTML forms and posting
 * them back. login runs loginByForm and loginByStaticForm in an order set by its option. Each
 * attempt fetches the redirect page, fills a login form and posts it, then writes opcode,
 * opReason, wlanHost, logoutUrl or extraInfo into fields that the getters expose. Each attempt
 * overwrites those fields, so they describe whichever attempt ran last. logout either posts the
 * stored URL directly or goes through the eclient form path, and falls back to a rebuilt eclient
 * URL when the direct post returns nothing.
 */
package com.pelsabex.android.sdk.login;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.i.WlanProtocol;
import com.pelsabex.android.sdk.model.WebForm;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.portal.PortalHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class CmccProtocol implements WlanProtocol {
    private String extraInfo = "";
    private String logoutUrl = "";
    private String opReason = "";
    /**
     * -1 until a code is parsed; -2 marks a non-numeric result code and -100 marks a login refused
     * on a rooted device over plain http.
     */
    private int opcode = -1;
    private String wlanHost = "";

    /**
     * Returns 0 on success or the portal's parsed nonzero code. It returns -98 when a page is not
     * 200, is blank or carries no result comment. It returns AppConstants.msgRetry when no login
     * form is found, and -100 when a rooted device would post to a non-https action.
     */
    private int loginByForm(String username, String password, String redirectUrl) {
        int resultCode;
        Map webPage = PortalHelper.fetchPage(redirectUrl, new String[0]);
        // Status is compared as the string "200", so a missing status key also fails here.
        if (!"200".equals(webPage.get("status"))) {
            return -98;
        }
        // Follows up to 20 redirect forms or meta refreshes before giving up with null.
        WebForm loginForm = resolveLoginPage((String) webPage.get("html"));
        if (loginForm == null) {
            return AppConstants.msgRetry;
        }
        Logger.trace("login Form:" + loginForm.toString());
        loginForm.attributes.put("USER", username);
        loginForm.attributes.put("PWD", password);
        // Fixed fields the portal expects are added after the credentials and before the query
        // string is built, so all of them are encoded into params.
        loginForm.attributes.put("forceflag", "1");
        loginForm.attributes.put("clienttype", AppConfig.clientType);
        loginForm.attributes.put("actiontype", "LOGIN");
        String params = PortalHelper.buildQueryString(loginForm.attributes, new boolean[0]);
        Map headers = new HashMap();
        headers.put("User-Agent", AppConfig.clientUserAgent);
        try {
            // On a malformed action URL the exception is swallowed and wlanHost keeps its previous
            // value.
            this.wlanHost = new URL(loginForm.action).getHost();
        } catch (MalformedURLException e) {
        }
        boolean isRooted = AppState.isRooted();
        Logger.trace("phone is rooted=" + isRooted);
        // On a rooted device only an https action is posted; otherwise no request is sent and -100
        // is returned.
        if (!isRooted || loginForm.action.toLowerCase().startsWith("https")) {
            Map resultPage = HttpUtils.postForMap(loginForm.action, params, headers, new boolean[0]);
            if (!"200".equals(resultPage.get("status"))) {
                // One retry only; the second response is used whatever its status.
                resultPage = HttpUtils.postForMap(loginForm.action, params, headers, new boolean[0]);
            }
            String webPageHtml = (String) resultPage.get("html");
            if (PortalHelper.isBlank(webPageHtml)) {
                return -98;
            }
            // Element 0 is read as the result code, element 1 as the failure text and element 2 as
            // the success text.
            String[] reason = PortalHelper.parseCmcccsComment(webPageHtml);
            if (reason == null) {
                return -98;
            }
            // "[0-9]*" also matches an empty string and digit runs too long for an int;
            // Integer.valueOf then throws, and opcode keeps its previous value.
            if (reason[0].matches("[0-9]*")) {
                try {
                    this.opcode = Integer.valueOf(reason[0]).intValue();
                } catch (NumberFormatException e2) {
                }
            } else {
                this.opcode = -2;
            }
            if (this.opcode != 0) {
                this.opReason = reason[1];
            } else {
                this.opReason = reason[2];
            }
            Logger.trace(this.opcode + "," + this.opReason);
            if (this.opcode == 0) {
                // The logout form comes from the success page, falling back to the first unnamed
                // form when none is called loginform.
                WebForm logoutForm = PortalHelper.findFormByNameOrId(webPageHtml, "loginform");
                if (logoutForm == null) {
                    logoutForm = PortalHelper.findFormByNameOrId(webPageHtml, "");
                }
                if (logoutForm != null) {
                    // Removing PWD keeps the password out of the logout URL built from the
                    // remaining fields.
                    logoutForm.attributes.remove("PWD");
                    this.logoutUrl = logoutForm.buildUrl();
                }
                Logger.trace("logoutUrl:" + this.logoutUrl);
            }
            resultCode = this.opcode;
        } else {
            this.opcode = -100;
            resultCode = this.opcode;
        }
        return resultCode;
    }

    private boolean logoutByForm(String targetUrl) {
        boolean isSuccess = false;
        try {
            URL url = new URL(targetUrl);
            Logger.trace("eclient logoutUrl:" + targetUrl);
            Map headers = new HashMap();
            headers.put("User-Agent", AppConfig.clientUserAgent);
            String params = url.getQuery();
            String result = HttpUtils.postHtml(targetUrl.replace("?" + params, ""), params, headers);
            Logger.trace("logoutByForm result:" + result);
            if (PortalHelper.isBlank(result)) {
                return false;
            }
            String[] reason = PortalHelper.parseCmcccsComment(result);
            if (reason != null && reason[0].matches("[0-9]*")) {
                try {
                    this.opcode = Integer.valueOf(reason[0]).intValue();
                } catch (NumberFormatException e) {
                }
                if (this.opcode == 0) {
                    isSuccess = true;
                }
            }
            return isSuccess;
        } catch (Exception e2) {
            Logger.logException(e2);
            return false;
        }
    }

    /**
     * Second login path. It loads the redirect page with a browser user agent, follows its frame
     * to the page holding the form named staticlogin, and posts the credentials. A form named
     * portal in the reply counts as success, and the logout URL is built from that form's fields.
     */
    private int loginByStaticForm(String username, String password, String redirectUrl) {
        // Clears cookies so this attempt does not reuse a session left by loginByForm.
        HttpUtils.clearCookies();
        Map webPage = PortalHelper.fetchPage(redirectUrl, new String[]{AppConfig.browserUserAgent});
        // Only the presence of a status key is checked, not its value.
        if (!webPage.containsKey("status")) {
            return -98;
        }
        String frameUrl = PortalHelper.findFrameSrc((String) webPage.get("html"), new String[0]);
        Map headers = new HashMap();
        headers.put("User-Agent", AppConfig.browserUserAgent);
        try {
            URL url = new URL(frameUrl);
            // The port is appended only when explicit: port 8090 gives "host:8090", and a default
            // port gives just "host".
            headers.put("Host", String.valueOf(url.getHost()) + (url.getPort() == -1 ? "" : ":" + url.getPort()));
        } catch (MalformedURLException e) {
        }
        Map framePage = HttpUtils.getForMap(frameUrl, headers, true);
        if (!framePage.containsKey("status")) {
            // Retries the frame fetch once when no status came back.
            framePage = HttpUtils.getForMap(frameUrl, headers, true);
        }
        WebForm loginForm = PortalHelper.findFormByNameOrId((String) framePage.get("html"), "staticlogin");
        loginForm.attributes.put("staticusername", username);
        loginForm.attributes.put("staticpassword", password);
        loginForm.attributes.remove("staticsaveuserinfo");
        try {
            this.wlanHost = new URL(loginForm.action).getHost();
        } catch (MalformedURLException e2) {
        }
        boolean isRooted = AppState.isRooted();
        Logger.trace("phone is rooted=" + isRooted);
        if (isRooted && !loginForm.action.toLowerCase().startsWith("https")) {
            this.opcode = -100;
            return this.opcode;
        }
        // secParams is a masked copy used only for logging, so the password never reaches the
        // trace.
        String params = PortalHelper.buildQueryString(loginForm.attributes, new boolean[]{true});
        String secParams = "staticusername=" + username + "&staticpassword=******";
        Logger.trace("secParams=" + secParams);
        Map resultPage = HttpUtils.postForMap(loginForm.action, params, headers, new boolean[0]);
        if (!"200".equals(resultPage.get("status"))) {
            resultPage = HttpUtils.postForMap(loginForm.action, params, headers, new boolean[0]);
        }
        String html = (String) resultPage.get("html");
        WebForm portal = PortalHelper.findFormByNameOrId(html, "portal");
        if (portal == null) {
            return -98;
        }
        // The URL contains "eclient", so passing it to logout routes it to logoutByForm with
        // actiontype LOGOUT.
        this.logoutUrl = "https://221.176.1.140:8090/wlan/eclient.do?wlanuserip=" + ((String) portal.attributes.get("wlanuserip")) + "&wlanacname=" + ((String) portal.attributes.get("wlanacname")) + "&wlanacip=" + ((String) portal.attributes.get("wlanacip")) + "&clienttype=UE%2CAndroid%2C6.6.0806&actiontype=LOGOUT&forceflag=1&logonsessid=0&";
        Logger.debug("logoutUrl=" + this.logoutUrl);
        // Success is declared from the portal form's presence alone; no result comment is parsed
        // on this path.
        this.opcode = 0;
        this.opReason = "";
        this.extraInfo = PortalHelper.findSelfServiceUrl(html);
        return this.opcode;
    }

    // Follows redirect forms and meta refreshes until a login page is reached, for at most 20 pages
    private WebForm resolveLoginPage(String html) {
        WebForm loginForm = null;
        String resolvedHtml = html;
        for (int hops = 0; hops < 20 && !PortalHelper.isBlank(resolvedHtml); hops++) {
            // Login-request and login-response pages both end the loop with the same form lookup.
            if (PortalHelper.isLoginRequest(resolvedHtml)) {
                loginForm = PortalHelper.findFormByNameOrId(resolvedHtml, "loginform");
                if (loginForm == null) {
                    loginForm = PortalHelper.findFormByNameOrId(resolvedHtml, "");
                }
                break;
            }
            if (PortalHelper.isLoginResponse(resolvedHtml)) {
                loginForm = PortalHelper.findFormByNameOrId(resolvedHtml, "loginform");
                if (loginForm == null) {
                    loginForm = PortalHelper.findFormByNameOrId(resolvedHtml, "");
                }
                break;
            }
            WebForm redirectForm = PortalHelper.findFormByNameOrId(resolvedHtml, "");
            Map headers = new HashMap();
            headers.put("User-Agent", AppConfig.browserUserAgent);
            if (redirectForm != null) {
                String redirectUrl = redirectForm.buildUrl();
                Logger.debug("CMCC redirectUrl= " + redirectUrl);
                String params = PortalHelper.buildQueryString(redirectForm.attributes, new boolean[0]);
                // A null URL from buildUrl skips the post and falls through to the break at the
                // end of the loop.
                if (redirectUrl != null) {
                    resolvedHtml = HttpUtils.postHtml(redirectForm.action, params, headers);
                    continue;
                }
            } else {
                // Without a form, a non-empty meta refresh target is fetched with GET.
                String refreshUrl = PortalHelper.extractMetaRefresh(resolvedHtml);
                Logger.debug("CMCC refreshUrl= " + refreshUrl);
                if (refreshUrl != null && !"".equals(refreshUrl)) {
                    resolvedHtml = HttpUtils.getHtml(refreshUrl, headers);
                    continue;
                }
            }
            // Reached when the page is neither a login page nor redirects anywhere; loginForm
            // stays null.
            break;
        }
        return loginForm;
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
        // Decimal text of the last code, for example -100 gives "-100".
        return new StringBuilder(String.valueOf(this.opcode)).toString();
    }

    @Override
    public String getWlanHost() {
        return this.wlanHost;
    }

    @Override
    public int login(String username, String password, String redirectUrl, String... options) {
        Logger.trace("CMCCCenterProtocol redirectContent=" + redirectUrl);
        HttpUtils.clearCookies();
        int ret = -1;
        try {
            if (options.length <= 0 || !"web".equals(options[0])) {
                ret = loginByForm(username, password, redirectUrl);
                if (ret != 0) {
                    ret = loginByStaticForm(username, password, redirectUrl);
                    if (ret == 0) {
                        return AppConstants.msgDone;
                    }
                } else {
                    return AppConstants.msgDone;
                }
            } else {
                ret = loginByStaticForm(username, password, redirectUrl);
                if (ret == 0) {
                    return AppConstants.msgDone;
                }
                ret = loginByForm(username, password, redirectUrl);
                if (ret == 0) {
                    return AppConstants.msgDone;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (ret == -98) {
            return AppConstants.msgRetry;
        }
        return AppConstants.msgAuthenticate;
    }

    @Override
    public boolean logout(String targetUrl) {
        HttpUtils.clearCookies();
        if (targetUrl.contains("eclient")) {
            return logoutByForm(targetUrl);
        }
        try {
            URL url = new URL(targetUrl);
            Logger.trace("logoutUrl:" + targetUrl);
            Map headers = new HashMap();
            headers.put("User-Agent", AppConfig.browserUserAgent);
            String params = url.getQuery();
            String result = HttpUtils.postHtml(targetUrl.replace("?" + params, ""), params, headers);
            Logger.trace("logoutByWeb result:" + result);
            if (PortalHelper.isBlank(result)) {
                Map queryMap = PortalHelper.parseQueryString(params);
                return logoutByForm("https://221.176.1.140:8090/wlan/eclient.do?wlanuserip=" + ((String) queryMap.get("wlanuserip")) + "&wlanacname=" + ((String) queryMap.get("wlanacname")) + "&wlanacip=" + ((String) queryMap.get("wlanacip")) + "&clienttype=UE%2CAndroid%2C6.6.0806&actiontype=LOGOUT&forceflag=1&logonsessid=0&");
            } else if (!targetUrl.contains("eclient")) {
                return result.contains("下线成功");
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL, yields false and is not logged.
            return false;
        }
    }
}
