/*
 * Logs into the CHINANET-AH portal by scraping its frame page and login form, posting the
 * credentials, and deriving a logout URL from the redirect that follows. login wraps
 * loginByPortalForm, catches and logs its exceptions, and reports msgDone only for the internal
 * success code 50. loginByPortalForm clears cookies first, so each attempt starts a fresh session.
 * On success it fills the inherited logoutUrl and wlanHost fields, and on a login_fail redirect it
 * sets opcode to 255; callers read these through the WisprProtocol getters after login returns.
 * logout posts the query of servlet URLs and hands any other URL to the WISPr logout.
 */
package com.pelsabex.android.sdk.login;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.model.WebForm;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.network.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 中国电信 CHINANET-AH portal login; non-servlet logout URLs are handled by {@link com.pelsabex.android.sdk.login.WisprProtocol}.
 *
 * @see com.pelsabex.android.sdk.login.WisprProtocol
 */
public class ChinaNetAhProtocol extends WisprProtocol {
    @Override
    public int login(String sids, String password, String portalUrl, String... params) {
        int code = AppConstants.msgDone;

        if (AppConstants.msgDone != -1) {
            try {
                code = loginByPortalForm(sids, password, portalUrl);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // Only the internal success value 50 becomes msgDone; -1 and every other value become
        // msgAuthenticate.
        return (code == 50 ? AppConstants.msgDone : AppConstants.msgAuthenticate);
    }

    @Override
    public boolean logout(String logoutUrl) {
        // URLs containing logoutServlet come from loginByPortalForm and are logged out by posting
        // their query; other URLs are treated as WISPr logoff URLs.
        return (logoutUrl.contains("logoutServlet") ? logoutByQuery(logoutUrl) : super
                .logout(logoutUrl));
    }

    /**
     * Returns 50 on success or -1 on failure. sids must hold an '@': the text before it is the
     * user, and the text between the first and second '@' is sent as the province, so "user@area"
     * gives user "user" and areaCode "area". Without an '@' the read of sidParts[1] throws, and
     * login catches it.
     */
    private int loginByPortalForm(final String sids, final String password, final String portalUrl) {
        int ret = -1;

        HttpUtils.clearCookies();

        final Map<String, String> props = new HashMap<String, String>();
        // The same User-Agent header map is reused for every request of this flow.
        props.put("User-Agent", AppConfig.chinaNetAhUserAgent);

        Map<String, Object> map = HttpUtils.getForMap(portalUrl, props, true);
        String html = (String) map.get("html");
        // The portal page is a frameset, and the login form lives in the frame named mainFrame; a
        // relative src is prefixed with the portal host.
        String mainFrame = PortalHelper.findFrameSrc(html, new String[] {"mainFrame"});

        if (!mainFrame.toLowerCase().startsWith("http"))
            mainFrame = "https://wlan.ct10000.com" + mainFrame;

        Logger.trace("frameSrc=" + mainFrame);

        map = HttpUtils.getForMap(mainFrame, props, true);

        html = (String) map.get("html");
        WebForm loginForm = PortalHelper.findFormByNameOrId(html, "form1");

        // A relative form action is made absolute with the same host, so the POST and the wlanHost
        // parse below get a full URL.
        if (!loginForm.action.toLowerCase().startsWith("http"))
            loginForm.action = "https://wlan.ct10000.com" + loginForm.action;

        String sidParts[] = sids.split("@");
        String areaCode = sidParts[1];
        String user = sidParts[0];

        // The visible fields and their duplicate "1" fields get the same values, and UserType is
        // fixed to "1".
        loginForm.attributes.put("UserName", user);
        loginForm.attributes.put("UserName1", user);
        loginForm.attributes.put("PassWord", password);
        loginForm.attributes.put("PassWord1", password);
        loginForm.attributes.put("UserType", "1");
        loginForm.attributes.put("province", areaCode);

        Logger.trace("ChinaNetAH loginForm=" + loginForm.toString());
        try {
            URL url = new URL(loginForm.action);
            // wlanHost records the form action's host; a malformed action leaves the earlier value
            // in place.
            this.wlanHost = url.getHost();
        }
        catch (MalformedURLException ignored) {
        }

        String param = PortalHelper.buildQueryString(loginForm.attributes, new boolean[] {true});
        String[] parts;

        boolean[] flags = {false};
        Map<String, Object> loginResponse = HttpUtils.postForMap(loginForm.action, param, props, flags);

        PortalHelper.logMap("ChinaNetAHProtocol", loginResponse);

        // The outcome is read from the Location header of the POST reply. A reply without one
        // leaves location null, so the contains call throws and login catches it.
        String location = (String) loginResponse.get("Location");
        Logger.trace("Location=" + location);
        String hint;
        String ip;
        String realIp;
        if (location.contains("login_fail"))
        {
            // opcode 255 marks rejected credentials for getOpcode.
            this.opcode = 255;
            ret = -1;
        }
        else
        {
            // The redirect target is fetched; a form1 on it whose action contains logoutServlet is
            // taken as the logged-in page's logout form.
            map = HttpUtils.getForMap(location, props, true);
            hint = (String) map.get("html");
            Logger.trace(hint);
            loginForm = PortalHelper.findFormByNameOrId(hint, "form1");
            if (loginForm != null)
            {
                Logger.trace("logout Form =" + loginForm.toString());
                if (loginForm.action.contains("logoutServlet"))
                {
                    if (!loginForm.action.toLowerCase().startsWith("http"))
                        loginForm.action = ("https://wlan.ct10000.com" + loginForm.action);
                    // buildUrl turns the form action and its fields into the logout URL returned
                    // by getLogoutUrl.
                    this.logoutUrl = loginForm.buildUrl();
                    ret = 50;
                }
                else
                {
                    ret = -1;
                }
            }
            else
            {
                // Without a form, paramStr is everything after the first '=' in the redirect URL,
                // so "…?paramStr=abc" gives "abc"; with no '=' at all, indexOf returns -1 and the
                // whole URL is used.
                hint = location.substring(location.indexOf("=") + 1);

                ip = "";
                realIp = "";
                // ip and realIp are the arguments of the frame page's unload handler
                Pattern r = Pattern.compile("(?<=unload).*[.].*(?=;)", Pattern.CASE_INSENSITIVE);
                // The search runs on html, which at this point still holds the mainFrame page
                // fetched earlier, not the redirect target.
                Matcher m = r.matcher(html);

                String unloadArgs = "";
                if (m.find()) {
                    unloadArgs = m.group();
                }
                if (!PortalHelper.isBlank(unloadArgs)) {
                    unloadArgs = unloadArgs.replace("(", "").replace(")", "").replace("'", "");
                    parts = unloadArgs.split("[,]");
                    ip = parts[0];
                    realIp = parts[1];
                }
                // ip and realIp stay empty when no unload arguments are found; bOffline=true is
                // always appended.
                this.logoutUrl = ("https://wlan.ct10000.com/logoutServlet?paramStr=" + hint + "&ip=" + ip + "&realIp=" + realIp + "&bOffline=true");

                ret = 50;
            }
        }
        return ret;
    }

    /**
     * Splits the URL into base and query and posts the query as the body to the base. It follows
     * one Location redirect with a GET and logs the reply entries. It returns true whenever no
     * exception occurs, whatever the reply holds.
     */
    private static boolean logoutByQuery(String logoutUrl) {
        boolean ret = false;
        try {
            URL parsedUrl = new URL(logoutUrl);
            String query = parsedUrl.getQuery();
            String url = logoutUrl.replace("?" + query, "");
            Map<String, String> props = new HashMap<String, String>();
            props.put("User-Agent", AppConfig.chinaNetAhUserAgent);
            boolean[] flags = {false};

            Map<String, Object> map = HttpUtils.postForMap(url, query, props, flags);
            String location = (String) map.get("Location");

            if (map.containsKey("Location")) {
                map = HttpUtils.getForMap(location, props, true);
            }

            for (String key : map.keySet()) {
                Logger.trace(key + "=" + (String) map.get(key));
            }

            ret = true;
        }
        catch (Exception ignored) {
        }

        return ret;
    }
}
