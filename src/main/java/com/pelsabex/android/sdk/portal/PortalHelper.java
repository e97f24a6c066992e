/*
 * Helpers for logging in to captive portals. resolvePortal takes an SSID and the first page a
 * hotspot returns, and finds the portal URL in one of three places: a meta refresh, the first
 * form's action, or a script location assignment. It then looks up a WlanProtocol class name in
 * ProtocolRegistry.protocolMap, keyed "ssid:ip" and then "ssid:host", and builds that class by
 * reflection. The other static methods scrape portal pages with jsoup and regular expressions,
 * build and parse query strings, and send GET or form POST requests through fetchPage. Delayed
 * work is kept in two places: DelayTask objects in AppState.scheduledTasks, keyed by ID, and
 * AlarmManager broadcasts, matched by action.
 */
package com.pelsabex.android.sdk.portal;

import org.jsoup.helper.Validate;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;
import org.jsoup.select.Selector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.ProtocolRegistry;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.i.WlanProtocol;
import com.pelsabex.android.sdk.login.AppConfig;
import com.pelsabex.android.sdk.login.LoginInfo;
import com.pelsabex.android.sdk.model.PortalReply;
import com.pelsabex.android.sdk.model.WebForm;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.HashUtil;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.yiwifi.data.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PortalHelper {
    /**
     * These action names are public and mutable. No code in this class reads or assigns them, so
     * they start as null.
     */
    public static String actionUsedWlanTimeoutCmccEdu;
    public static String actionUsedWlanTimeoutChinaNet;
    public static String actionUsedWlanTimeoutChinaNetEdu;
    public static String actionUsedWlanTimeoutChinaUnicom;
    public static String actionWlanNotification;
    public static String actionSinaLocationReceived;
    public static String actionUsedWlanTimeout;
    public static String actionUsedWlanTimeoutCmcc;
    public static String actionUsedWlanTimeoutCmccWeb;

    /**
     * Builds the class through its accessible no-argument constructor. Every failure gives null
     * after logging: a class that is missing, one that is not a WlanProtocol (ClassCastException),
     * or a constructor that throws. Callers read null as unsupported.
     */
    private static WlanProtocol instantiateProtocol(String clazzName) {
        WlanProtocol protocol = null;
        try {
            protocol = (WlanProtocol) Class.forName(clazzName).newInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
            protocol = null;
        }
        return protocol;
    }

    /**
     * Checks only the trimmed ends and never parses, so "{x}" passes and "{ bad" fails. Null or
     * empty input gives false. Whitespace-only input trims to empty and fails both bracket tests.
     */
    public static boolean isJsonLike(String str) {
        boolean result = true;
        if (str == null || str.length() == 0) {
            result = false;
        } else {
            String trimmedStr = str.trim();
            if ((!trimmedStr.startsWith("{") || !trimmedStr.endsWith("}")) && (!trimmedStr
                    .startsWith("[") || !trimmedStr.endsWith("]"))) {
                result = false;
            }
        }
        return result;
    }

    /**
     * The URL and protocol are stored only on success. Every failure result keeps LoginInfo's
     * defaults for them, whatever the caller passes.
     */
    private static LoginInfo buildResult(int resultCode, String loginUrl, WlanProtocol protocol) {
        LoginInfo result = new LoginInfo();
        result.resultCode = resultCode;
        if (resultCode == LoginInfo.successCode) {
            result.loginUrl = loginUrl;
            result.protocol = protocol;
        }
        return result;
    }

    /**
     * ssid and html must be non-null. The scraping below runs outside the try, so a null throws to
     * the caller instead of becoming an error code.
     */
    public static LoginInfo resolvePortal(Context ctx, String ssid, String html) {
        String portalUrl = "";
        String loginUrl = "";

        // A body that begins with http, in any letter case, is used as is for both URLs, and all
        // scraping is skipped.
        Pattern p = Pattern.compile("^http", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        if (m.find()) {
            loginUrl = portalUrl = html;
        } else if (ssid.startsWith("CMCC")) {
            String[] urls = parseFormParts(html, new String[0]);
            if (urls != null) {
                // Here loginUrl receives the form's serialised HTML, not a URL. That matches what
                // fetchPage accepts: either a URL or markup holding a form. An empty action stays
                // blank, so the next lookup is tried.
                portalUrl = urls[0];
                loginUrl = urls[1];
            }
            if (isBlank(portalUrl)) {
                // extractMetaRefresh gives "" and extractRedirectUrl null when nothing is found;
                // isBlank treats both as blank, so a failed lookup falls to the error result below.
                loginUrl = portalUrl = extractMetaRefresh(html);
            }
            if (isBlank(portalUrl)) {
                loginUrl = portalUrl = extractRedirectUrl(html);
            }
        } else if (ssid.startsWith("ChinaNet")) {
            // This branch and the default branch run the same three lookups in the same order.
            loginUrl = portalUrl = extractMetaRefresh(html);
            if (isBlank(portalUrl)) {
                String[] urls = parseFormParts(html, new String[0]);
                if (urls != null) {
                    portalUrl = urls[0];
                    loginUrl = urls[1];
                }
            }
            if (isBlank(portalUrl)) {
                loginUrl = portalUrl = extractRedirectUrl(html);
            }
        } else {
            loginUrl = portalUrl = extractMetaRefresh(html);
            if (isBlank(portalUrl)) {
                String[] urls = parseFormParts(html, new String[0]);
                if (urls != null) {
                    portalUrl = urls[0];
                    loginUrl = urls[1];
                }
            }
            if (isBlank(portalUrl)) {
                loginUrl = portalUrl = extractRedirectUrl(html);
            }
        }

        LoginInfo result = null;

        try {
            // Each failure stage maps to its own code: no URL gives networkErrorCode, no registry
            // entry gives noProtocolCode, a class that cannot be built gives unsupportedCode, and any
            // other exception such as a malformed URL gives lookupFailedCode.
            if (isBlank(portalUrl)) {
                result = buildResult(LoginInfo.networkErrorCode, "", null);
            } else {
                // portalIp and portalUrl are written to the shared AppState map only when the host
                // resolves. A DNS failure leaves any earlier values in place.
                HashMap map = AppState.getInstance(ctx).stateMap;

                // A relative action such as "/login.do" passes isBlank, but it makes new URL throw
                // MalformedURLException here, and the outer catch turns that into
                // lookupFailedCode.
                URL url = new URL(portalUrl);
                String host = url.getHost();
                String clazzName = "";
                // look up the protocol class by ssid and portal ip first, then by ssid and host
                try {
                    // This performs a DNS lookup that blocks the calling thread. An IP-literal
                    // host resolves to itself.
                    String hostIp = InetAddress.getByName(host).getHostAddress();
                    // The key is the SSID, a colon, and the resolved address. For example, SSID
                    // "Lab" with address a.b.c.d gives "Lab:a.b.c.d". A missing entry returns
                    // null, which isBlank treats like "".
                    clazzName = (String) ProtocolRegistry.protocolMap.get(new StringBuilder(
                            String.valueOf(ssid)).append(":").append(hostIp).toString());
                    map.put("portalIp", hostIp);
                    map.put("portalUrl", portalUrl);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                // This is also reached when resolution failed, because clazzName then is still "".
                // The second key uses the host name exactly as written in the URL.
                if (isBlank(clazzName)) {
                    clazzName = (String) ProtocolRegistry.protocolMap.get(new StringBuilder(
                            String.valueOf(ssid)).append(":").append(host).toString());
                }

                if (isBlank(clazzName)) {
                    result = buildResult(LoginInfo.noProtocolCode, "", null);
                } else {
                    Logger.trace((new StringBuilder(String.valueOf(ssid))).append(":").append(host)
                            .append(" clazzName=").append(clazzName).toString());
                    WlanProtocol protocol = instantiateProtocol(clazzName);
                    if (protocol == null) {
                        result = buildResult(LoginInfo.unsupportedCode, "", null);
                    } else {
                        result = buildResult(LoginInfo.successCode, loginUrl, protocol);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = buildResult(LoginInfo.lookupFailedCode, "", null);
        }

        return result;
    }

    /**
     * Unlike resolvePortal, this does the IP-keyed lookup only for the prefix tested below. Any
     * other SSID is matched by host name only, except the one exact SSID compared below, which
     * uses its "ssid:*" entry. When that entry is missing, clazzName becomes null and the host
     * lookup still runs.
     */
    public static WlanProtocol findProtocol(String ssid, String portalUrl) {
        WlanProtocol protocol;
        try {
            // A null or relative portalUrl makes new URL throw, and the catch returns null. A URL
            // like "file:/x" has an empty host and also gives null.
            String host = new URL(portalUrl).getHost();
            if (isBlank(host)) {
                protocol = null;
            } else {
                String clazzName;
                if (ssid.startsWith("ChinaNet")) {
                    try {
                        String hostIp = InetAddress.getByName(host).getHostAddress();
                        clazzName = (String) ProtocolRegistry.protocolMap.get(new StringBuilder(
                                String.valueOf(ssid)).append(":").append(hostIp).toString());
                    } catch (UnknownHostException ex) {
                        clazzName = "";
                    }
                } else {
                    clazzName = "";
                }
                // wildcard entry that applies to any host
                if (ssid.equals("ChinaUnicom")) {
                    clazzName = (String) ProtocolRegistry.protocolMap.get(new StringBuilder(
                            String.valueOf(ssid)).append(":*").toString());
                }
                if (isBlank(clazzName)) {
                    clazzName = (String) ProtocolRegistry.protocolMap.get(new StringBuilder(
                            String.valueOf(ssid)).append(":").append(host).toString());
                }
                // Null means either that no registry entry exists or that instantiateProtocol
                // could not build the class. Callers cannot tell these two apart.
                protocol = isBlank(clazzName) ? null : instantiateProtocol(clazzName);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            protocol = null;
        }
        return protocol;
    }

    /**
     * The expiry is stored in seconds and the success time in milliseconds. Success at 1,000,000
     * ms with a 60 s expiry is valid until 1,060,000 ms. It compares against the wall clock, so
     * changing the device time moves the deadline. A missing auth string always fails.
     */
    public static boolean isSessionValid(Context ctx) {
        boolean result = false;
        PreferenceStore pref = new PreferenceStore(ctx);
        String auth = pref.getString(PrefKeys.prefAppAuth, null);
        long timeout = pref.getLong(PrefKeys.prefAppAuthExpireSec);
        long when = pref.getLong(PrefKeys.prefAppAuthSuccessTimestamp);
        if (auth != null && timeout * 1000L + when > System.currentTimeMillis()) {
            result = true;
        }
        return result;
    }

    /**
     * The reply type comes from the first tag found in the checked order: Redirect gives 1,
     * AuthenticationReply 2, LogoffReply 3. With none of them, PortalReply's default is kept. A
     * text holding both Redirect and AuthenticationReply gets 1. The fields below are set only
     * when their tag is present.
     */
    public static PortalReply parseAuthReply(String html) {
        PortalReply result = new PortalReply();
        if (containsPattern(html, "<Redirect>")) {
            result.replyType = 1;
        } else if (containsPattern(html, "<AuthenticationReply>")) {
            result.replyType = 2;
        } else if (containsPattern(html, "<LogoffReply>")) {
            result.replyType = 3;
        }

        // The capture is greedy. If a tag appears twice, the value runs from the first opening tag
        // to the last closing one.
        String loginUrl = matchFirstGroup(html, "<LoginURL>([\\s\\S]+)</LoginURL>");
        if (loginUrl != null) {
            result.loginUrl = loginUrl;
        }
        String logoffUrl = matchFirstGroup(html, "<LogoffURL>([\\s\\S]+)</LogoffURL>");
        if (logoffUrl != null) {
            result.logoffUrl = logoffUrl;
        }
        // parseInt does not trim, so "<MessageType> 100 </MessageType>" throws
        // NumberFormatException to the caller. The same holds for ResponseCode.
        String messageType = matchFirstGroup(html, "<MessageType>([\\s\\S]+)</MessageType>");
        if (messageType != null) {
            result.messageType = Integer.parseInt(messageType);
        }
        String replyMsg = matchFirstGroup(html, "<ReplyMessage>([\\s\\S]+)</ReplyMessage>");
        if (replyMsg != null) {
            result.replyMessage = replyMsg;
        }
        String responseCode = matchFirstGroup(html, "<ResponseCode>([\\s\\S]+)</ResponseCode>");
        if (responseCode != null) {
            result.responseCode = Integer.parseInt(responseCode);
        }

        return result;
    }

    /**
     * phrase is compiled as a regular expression, not matched as literal text, and letter case is
     * ignored.
     */
    private static boolean containsPattern(String text, String phrase) {
        Pattern p = Pattern.compile(phrase, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        return m.find();
    }

    /**
     * Returns capture group 1 of the first case-insensitive match, or null. Callers test for null
     * before overwriting PortalReply defaults.
     */
    private static String matchFirstGroup(String html, String pattern) {
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Returns the whole first match, not a group, or null when nothing matches.
     */
    private static String findFirstMatch(String html, String pattern) {
        String result = null;
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        if (m.find()) {
            int start = m.start();
            int end = m.end();
            if (start >= 0 && end >= 0) {
                result = html.substring(start, end);
            }
        }
        return result;
    }

    /**
     * Keeps only printable ASCII from 33 to 126. Spaces, tabs, newlines and every non-ASCII
     * character are dropped, so "a b\né" becomes "ab". Null input throws NullPointerException.
     */
    public static String removeNonPrintable(String orig) {
        char[] carray = orig.toCharArray();
        String result = "";
        for (char c : carray) {
            if (c <= 32 || c >= 127) {
                // do nothing
            } else {
                result = (new StringBuilder(String.valueOf(result))).append(c).toString();
            }
        }
        return result;
    }

    /**
     * Takes the text from the first "<?xml" followed by whitespace up to the nearest closing
     * WISPAccessGatewayParam tag, ignoring case. If either end is missing, the result is "".
     */
    public static String extractWispXml(String html)
    {
        String result = findFirstMatch(html,
                "<\\?xml\\s+[\\s\\S]+?</WISPAccessGatewayParam>");
        return result == null ? "" : result;
    }

    /**
     * Every pair ends with "&", so {a=1, b=2} gives "a=1&b=2&", in the map's iteration order. An
     * empty map gives "". Values that are null or print as "" are dropped. Only the first flag is
     * read: values are URL-encoded only when it is true, and keys never are.
     */
    public static String buildQueryString(Map fields, boolean... urlEncode) {
        String qs = "";
        // Every key must be a String, or this cast throws ClassCastException.
        for (String key : (Set<String>) fields.keySet()) {
            Object value = fields.get(key);
            if (value == null || "".equals(value.toString())) {
                continue;
            }

            try {
                if (urlEncode.length > 0 && urlEncode[0]) {
                    qs = qs
                            + key
                            + "="
                            + URLEncoder.encode(value.toString(), "UTF-8")
                            + "&";
                } else {
                    qs = qs + key + "=" + value.toString() + "&";
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available
            }
        }
        return qs;
    }

    /**
     * Hashes the app ID with the AppState secret appended. If HashUtil reports a missing
     * algorithm, the result is "" rather than an exception.
     */
    public static String signWithAppId(Context ctx, String appID) {
        String signedID = "";
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(appID);
            builder.append(AppState.getSecret(ctx));
            signedID = HashUtil.hash(builder.toString());
        } catch (NoSuchAlgorithmException ex) {
            Logger.info(ex.toString());
        }
        return signedID;
    }

    public static String getOriginUrl(String url) throws MalformedURLException {
        URL u = new URL(url);

        if (u.getPort() != -1)
            return u.getProtocol() + "://" + u.getHost() + ":" + u.getPort();
        else
            return u.getProtocol() + "://" + u.getHost();
    }

    public static String toAbsoluteUrl(String link, String refUrl) {
        String ref = link;
        if (!ref.startsWith("http")) {
            if (ref.startsWith("/")) {
                // 取出refUrl第一个/后的部分子串
                int _idx = refUrl.indexOf("/", refUrl.indexOf("://") + 3);
                String refHost = _idx < 0 ? refUrl : refUrl.substring(0, _idx);
                ref = refHost + ref;
            } else {
                int _idx = refUrl.lastIndexOf("/") + 1;
                String refPre = refUrl.substring(0, _idx);
                ref = refPre + ref;
            }
        }
        return ref;
    }

    /**
     * With no name given, returns the src of the first frame element. With a name, returns that of
     * the first frame whose name matches ignoring case; only the first vararg is read. Returns
     * null when no frame qualifies. The src is kept as written, and iframe tags are not searched.
     */
    public static String findFrameSrc(String html, String... frameName) {
        String src = null;
        Elements elements = Parser.parse(html, "").getElementsByTag("frame");
        for (Element ele : elements) {
            if (frameName.length > 0) {
                if (frameName[0].equalsIgnoreCase(ele.attr("name"))) {
                    src = ele.attr("src");
                    break;
                }
            } else {
                src = ele.attr("src");
                break;
            }
        }

        return src;
    }

    /**
     * A task scheduled again under an ID that is still registered replaces the earlier one, which
     * is cancelled, so cancelTask always stops the newest.
     */
    public static void scheduleTask(Context ctx, int taskId, int delayMillis, Handler sender) {
        Logger.info("schedule Task:" + taskId);
        DelayTask scheduledTask = new DelayTask(delayMillis);
        scheduledTask.setCallback(new MessageCallback(ctx, taskId, sender));
        scheduledTask.execute();
        // Only DelayTask objects may be stored in this map, because both this method and
        // cancelTask cast what they read back. Every task ID shares the one map held by AppState.
        Object oldTask = AppState.getInstance(ctx).scheduledTasks.put(taskId, scheduledTask);
        if (oldTask != null) {
            ((DelayTask) oldTask).cancel(true);
        }
    }

    /**
     * Returns true only when a task was registered under taskId. The map entry is removed either
     * way, so a second call for the same ID returns false.
     */
    public static boolean cancelTask(Context ctx, int taskId) {
        Logger.info("cancel Task:" + taskId);
        DelayTask oldTask = (DelayTask) AppState.getInstance(ctx).scheduledTasks.get(taskId);
        AppState.getInstance(ctx).scheduledTasks.remove(taskId);
        if (oldTask != null) {
            oldTask.cancel(true);
            return true;
        }
        return false;
    }

    /**
     * The interval is in seconds and is added to elapsedRealtime, so it keeps counting through
     * deep sleep and ignores wall-clock changes. For example, 2 is raised to 5 and fires 5000 ms
     * later. interval * 1000 is int arithmetic, so values above 2,147,483 seconds wrap before the
     * addition.
     */
    public static void scheduleAlarm(Context ctx, String action, String ssid, int interval) {
        AlarmManager alarmM = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Intervals under 5 seconds are raised to 5. The alarm wakes the device when it is due.
        if (interval < 5) {
            interval = 5;
        }
        // The app ID is read from preferences on each call and sent as an extra. It is "" when
        // none is stored.
        String appId = new PreferenceStore(ctx).getString(PrefKeys.prefAppId, "");
        Logger.info((new StringBuilder("schedule: action:")).append(action).append(", ssid:")
                .append(ssid).append(", delay:").append(interval).append(" seconds.").toString());
        // Only the action takes part in matching, so one action holds one pending alarm whatever
        // ssid scheduled it.
        Intent intent = new Intent(action);
        intent.putExtra("appID", appId);
        intent.putExtra("ssid", ssid);
        // Request code 0 and the same action make the PendingIntent match the one cancelAlarm
        // builds, because extras are ignored when intents are compared. With FLAG_CANCEL_CURRENT,
        // rescheduling replaces the earlier alarm's extras.
        alarmM.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval * 1000,
                PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * ssid only appears in the log. The alarm is found by action and request code 0, so this stops
     * the action's alarm whichever SSID set it.
     */
    public static void cancelAlarm(Context ctx, String action, String ssid) {
        AlarmManager alarmM = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Logger.info((new StringBuilder("cancel: action:")).append(action).append(", ssid:")
                .append(ssid).toString());
        alarmM.cancel(PendingIntent.getBroadcast(ctx, 0, new Intent(action), PendingIntent.FLAG_CANCEL_CURRENT));
    }

    public static String extractMetaRefresh(String html) {
        String result = "";
        // jsoup lowercases tag names when it parses and when it queries, so "META" also finds
        // lowercase meta tags.
        Elements metas = Parser.parse(html, "").getElementsByTag("META");
        for (Element curr : metas) {
            String httpEquiv = curr.attr("http-equiv");
            if (httpEquiv != null && "refresh".equalsIgnoreCase(httpEquiv)) {
                String content = curr.attr("content");
                result = content.substring(content.indexOf("=") + 1);
                break;
            }
        }

        return result;
    }

    /**
     * selector is a jsoup CSS query. The result is the whitespace-normalised text of the first
     * match, or "" when html is null or nothing matches. An invalid selector throws jsoup's parse
     * exception to the caller.
     */
    public static String extractElementText(String selector, String html) {
        String result = "";
        if (html == null) {
            return result;
        }
        Elements query = Selector.select(selector, Parser.parse(html, ""));
        Element element = query.first();
        if (element != null) {
            result = element.text();
        }
        return result;
    }

    public static String extractActionUrl(String originUrl, String html) {
        String url = "";
        Pattern actionPattern1 = Pattern
                .compile("action\\s*=\\s*\"([a-zA-z]+://[^\\s]*)\";");
        Pattern actionPattern2 = Pattern.compile("action\\s*=\\s*\"([^\\s]*)\";");

        Matcher m = actionPattern1.matcher(html);
        if (m.find()) {
            url = m.group(1);
        } else {
            Matcher m2 = actionPattern2.matcher(html);
            if (m2.find()) {
                url = m2.group(1);
            }
        }

        if (!"".equals(url)) {
            try {
                URL oUrl = new URL(getOriginUrl(originUrl));
                URL absoluteUrl = new URL(oUrl, url);
                return absoluteUrl.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // fall back to the default login servlet
        return "https://cmcc.sd.chinamobile.com:8443/servlets/mobileCookielogin.do";
    }

    public static String extractRedirectUrl(String html) {
        String redirectUrl = null;
        Pattern jsLocationPattern = Pattern.compile(
                "(?<=(window|self)\\.location).*\\s*=\\s*('|\").*?(?=('|\"))",
                Pattern.CASE_INSENSITIVE);
        Matcher m = jsLocationPattern.matcher(html);
        if (m.find()) {
            String tmpLoc = m.group();
            int loc = tmpLoc.indexOf("\"");
            // A single quote is used only when the match holds no double quote.
            if (loc < 0) {
                loc = tmpLoc.indexOf("'");
            }
            redirectUrl = tmpLoc.substring(loc + 1); // 去掉双引号 '
        }
        return redirectUrl;
    }

    /**
     * Searches each script's data for a quote followed by after, then ATTRIBUTE_UUID, up to the
     * next ";". The search is case-insensitive and may span lines. after is inserted into the
     * regular expression unescaped, so its metacharacters take effect. The first hit is cleaned
     * and resolved against originUrl's origin. A page with no hit gives "".
     */
    public static String findScriptUrl(String originUrl, String html, String after)
            throws MalformedURLException {
        String result;
        String regExpr = "(?is)(\"|\"http.*?)" + after + ".*?ATTRIBUTE_UUID.*?;";
        Elements scripts = Selector.select("script", Parser.parse(html, ""));
        Pattern p = Pattern.compile(regExpr);
        for (Element ele : scripts) {
            Matcher m = p.matcher(ele.data());
            if (m.find()) {
                String mText = m.group();
                mText = mText.replaceAll("&onlineTime=.*?;", "");
                mText = mText.replaceAll("remove=.*?&", "remove=1&");
                mText = mText.replaceAll("username=.*?&", "");
                mText = mText.replace("\"", "");
                URL oUrl = new URL(getOriginUrl(originUrl));
                URL absoluteUrl = new URL(oUrl, mText);
                result = absoluteUrl.toString();
                return result;
            }
        }
        result = "";
        return result;
    }

    /**
     * Finds a quoted "servlets/<host>" path (any number of leading slashes) running to the next
     * "removeCookie;" inside a script. host goes into the regular expression unescaped, so a dot
     * in it matches any character. Null html or no hit gives "". A malformed originUrl throws.
     */
    public static String findCookieRemoveUrl(String originUrl, String html, String host)
            throws MalformedURLException {
        String result;
        String regExpr = "(?is)\"/*servlets/" + host + ".*?removeCookie;";
        if (html != null) {
            Elements scripts = Selector.select("script", Parser
                    .parse(html, ""));
            Pattern p = Pattern.compile(regExpr);
            for (Element ele : scripts) {
                Matcher m = p.matcher(ele.data());
                if (m.find()) {
                    // The cleanup removes "+" signs, quotes and all whitespace, collapses the span
                    // from a ";" through "gurl&" into "&", and rewrites the first remove=...; as
                    // remove=remove. The result is then resolved against originUrl's origin.
                    String mText = m.group();
                    mText = mText.replaceAll("\\+", "");
                    mText = mText.replace("\"", "");
                    mText = mText.replaceAll("\\s+", "");
                    mText = mText.replaceAll(";.*gurl&", "&");
                    mText = mText.replaceAll("remove=.*?;", "remove=remove");
                    URL oUrl = new URL(getOriginUrl(originUrl));
                    URL absoluteUrl = new URL(oUrl, mText);
                    result = absoluteUrl.toString();
                    return result;
                }
            }
        }
        result = "";
        return result;
    }

    /**
     * A plain case-sensitive substring test for the request marker. Null html throws
     * NullPointerException.
     */
    public static boolean isLoginRequest(String html) {
        return html.indexOf("cmcccs|login_req") >= 0;
    }

    /**
     * The same test for the response marker.
     */
    public static boolean isLoginResponse(String html) {
        return html.indexOf("cmcccs|login_res") >= 0;
    }

    /**
     * Finds the first HTML comment whose body begins, after optional whitespace, with cmcccs,
     * ignoring case. It splits that body on "|" and keeps empty fields. Fields 2, 3 and 4 become
     * the result. "<!--cmcccs|login_res|0|ok|x-->" gives {"0","ok","x"}. With no such comment, or
     * null html, the result is null.
     */
    public static String[] parseCmcccsComment(String html) {
        String[] segments = null;
        String content = "";
        try {
            if (html != null) {
                Pattern p = Pattern.compile("(?<=<!--)\\s*cmcccs.*(?=-->)",
                        Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(html);
                if (m.find()) {
                    content = m.group();
                }
                if (!isBlank(content)) {
                    segments = new String[3];
                    String[] parts = content.split("[|]", -1);
                    // isDigitsOnly rejects a minus sign, so a code like "-1" or an empty field
                    // becomes "-10".
                    if (!isDigitsOnly(parts[2])) {
                        parts[2] = "-10";
                    }
                    // A comment with fewer than five fields throws here, and the catch returns
                    // three empty strings.
                    segments[0] = parts[2];
                    segments[1] = parts[3];
                    segments[2] = parts[4];
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            segments = new String[] {
                    "", "", ""
            };
        }
        return segments;
    }

    /**
     * Null, empty and whitespace-only text count as blank. Character.isWhitespace excludes U+00A0,
     * so a string of only non-breaking spaces is not blank.
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(cs.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins every form span found by a lazy regular expression, so a nested form ends at its first
     * closing tag. Only those spans are parsed with jsoup. The result is the first form's raw
     * action attribute and its re-serialised HTML. Null comes back when the text holds no complete
     * form, or after any logged exception such as null text.
     */
    public static String[] parseFormParts(String text, String... formName) {
        String[] part = {
                "", ""
        };
        try {
            String html = "";
            Pattern formPattern = Pattern.compile(
                    "<form([\\s\\S]*?)</form>", Pattern.CASE_INSENSITIVE);
            Matcher matcher = formPattern.matcher(text);
            while (matcher.find()) {
                html = html + matcher.group() + "\n";
            }
            if ("".equals(html)) {
                return null;
            }
            Elements forms = Parser.parse(html, "").getElementsByTag("form");

            if (forms == null || forms.size() == 0) {
                return null;
            } else {
                Element form = forms.get(0);
                part[0] = form.attr("action");
                part[1] = form.toString();
            }

            return part;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }

    public static WebForm findFormResolved(String currentUrl, String page, String name) {
        if (page != null) {
            WebForm webForm = null;
            Pattern formPattern = Pattern.compile("<form([\\s\\S]*?)</form>",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = formPattern.matcher(page);
            String content = "";
            while (matcher.find()) {
                content = content + matcher.group() + "\n";
            }
            if ("".equals(content)) {
                return null;
            }
            Elements forms = Parser.parse(content, "").getElementsByTag("form");
            for (Element form : forms) {
                // An empty name takes the first form. Otherwise the first form whose name or id
                // equals name exactly, case included, is taken. A null name throws
                // NullPointerException at name.equals.
                if (!"".equals(name)) {
                    String formName = form.attr("name");
                    String formId = form.attr("id");
                    if (name.equals(formName) || name.equals(formId)) {
                        webForm = new WebForm();
                        String action = form.attr("action");
                        String id = form.attr("id");
                        Elements attributes = form.getElementsByTag("input");
                        webForm.action = action;
                        webForm.formName = formName;
                        webForm.formId = id;
                        for (Element attr : attributes) {
                            String key = attr.attr("name");
                            // Only input elements are read, so select, textarea and button values
                            // are left out. Inputs whose name is empty or the literal "null" are
                            // skipped. For a repeated name, the last value wins because put
                            // overwrites.
                            if (key == null || "".equals(key) || "null".equals(key)) {
                                continue;
                            }
                            String value = attr.attr("value");
                            webForm.attributes.put(key, value);
                        }
                        break;
                    }
                } else {
                    webForm = new WebForm();
                    String formName = form.attr("name");
                    String formId = form.attr("id");
                    String action = form.attr("action");
                    Elements attributes = form.getElementsByTag("input");
                    webForm.action = action;
                    webForm.formName = formName;
                    webForm.formId = formId;
                    for (Element attr : attributes) {
                        String key = attr.attr("name");
                        if (key == null || "".equals(key) || "null".equals(key)) {
                            continue;
                        }
                        String value = attr.attr("value");
                        webForm.attributes.put(key, value);
                    }
                    break;
                }
            }
            if (webForm != null) {
                try {
                    URL oUrl = new URL(getOriginUrl(currentUrl));
                    URL absoluteUrl = new URL(oUrl, webForm.action);
                    webForm.action = absoluteUrl.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return webForm;
        }
        return null;
    }

    /**
     * Picks a form exactly as findFormResolved does but keeps the action as written in the page.
     * Null page, no form, or no match gives null.
     */
    public static WebForm findFormByNameOrId(String page, String name) {
        if (page != null) {
            WebForm webForm = null;
            Pattern formPattern = Pattern.compile("<form([\\s\\S]*?)</form>",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = formPattern.matcher(page);
            String content = "";
            while (matcher.find()) {
                content = content + matcher.group() + "\n";
            }
            if ("".equals(content)) {
                return null;
            }
            Elements forms = Parser.parse(content, "").getElementsByTag("form");
            for (Element form : forms) {
                if (!"".equals(name)) {
                    String formName = form.attr("name");
                    String formId = form.attr("id");
                    if (name.equals(formName) || name.equals(formId)) {
                        webForm = new WebForm();
                        String action = form.attr("action");
                        String id = form.attr("id");
                        Elements attributes = form.getElementsByTag("input");
                        webForm.action = action;
                        webForm.formName = formName;
                        webForm.formId = id;
                        for (Element attr : attributes) {
                            String key = attr.attr("name");
                            if (key == null || "".equals(key) || "null".equals(key)) {
                                continue;
                            }
                            String value = attr.attr("value");
                            webForm.attributes.put(key, value);
                        }
                        break;
                    }
                } else {
                    webForm = new WebForm();
                    String formName = form.attr("name");
                    String formId = form.attr("id");
                    String action = form.attr("action");
                    Elements attributes = form.getElementsByTag("input");
                    webForm.action = action;
                    webForm.formName = formName;
                    webForm.formId = formId;
                    for (Element attr : attributes) {
                        String key = attr.attr("name");
                        if (key == null || "".equals(key) || "null".equals(key)) {
                            continue;
                        }
                        String value = attr.attr("value");
                        webForm.attributes.put(key, value);
                    }
                    break;
                }
            }
            return webForm;
        }
        return null;
    }

    /**
     * Matches on id alone, case-sensitive. A null page throws, and a null formId throws once any
     * form exists. Inputs are collected as in the other form finders.
     */
    public static WebForm findFormById(String page, String formId) {
        WebForm webForm = null;
        Pattern formPattern = Pattern.compile("<form([\\s\\S]*?)</form>",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = formPattern.matcher(page);
        String content = "";
        while (matcher.find()) {
            content = content + matcher.group() + "\n";
        }
        if ("".equals(content)) {
            return null;
        }
        Elements forms = Parser.parse(content, "").getElementsByTag("form");
        for (Element form : forms) {
            String id = form.attr("id");
            if (formId.equals(id)) {
                webForm = new WebForm();
                String action = form.attr("action");
                String formName = form.attr("name");
                Elements attrs = form.getElementsByTag("input");
                for (Element attr : attrs) {
                    String key = attr.attr("name");
                    if (key == null || "".equals(key) || "null".equals(key)) {
                        continue;
                    }
                    String value = attr.attr("value");
                    webForm.attributes.put(key, value);
                }
                webForm.action = action;
                webForm.formName = formName;
                webForm.formId = id;
                break;
            }
        }
        return webForm;
    }

    /**
     * Splits on "&" and cuts each pair at its first "=", decoding only the value. "a=1&b=x%20y"
     * gives {a=1, b=x y}. A trailing "&" such as buildQueryString leaves is ignored, since split
     * drops trailing empty strings. Null or empty input gives null, not an empty map.
     */
    public static Map parseQueryString(String paramString) {
        Map result = new HashMap();
        if (paramString == null || "".equals(paramString)) {
            return null;
        } else {
            String[] params = paramString.split("&");
            for (String param : params) {
                // A pair without "=" (including the empty one between "&&") makes substring throw
                // StringIndexOutOfBoundsException to the caller.
                String name = param.substring(0, param.indexOf("="));
                String value = param.substring(param.indexOf("=") + 1, param.length());
                try {
                    // URLDecoder turns "+" into a space and throws IllegalArgumentException on a
                    // bad "%" escape. A repeated name keeps its last value.
                    result.put(name, URLDecoder.decode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Character.isDigit accepts every Unicode decimal digit, so full-width digits pass. Signs,
     * spaces and decimal points fail, and so do empty and null input.
     */
    private static boolean isDigitsOnly(CharSequence str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        final int len = str.length();
        for (int index = 0; index < len; index++) {
            if (!Character.isDigit(str.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each value is cast to String, so a map holding another value type throws ClassCastException
     * while logging. Null values log as "null".
     */
    public static void logMap(String tag, Map map) {
        if (map != null) {
            for (String key : (Set<String>) map.keySet()) {
                Logger.trace(tag + ": key=" + key + ", " + (String) map.get(key));
            }
        }
    }

    /**
     * Walks the elements with class topmenu in document order and returns the first link whose
     * href contains "selfservice" (case-sensitive). The href is kept as written, not resolved.
     * Returns null when none matches.
     */
    public static String findSelfServiceUrl(String html) {
        String url = null;
        Document doc = Parser.parse(html, "");

        String topmenuClass = "topmenu";
        Validate.notEmpty(topmenuClass);
        Evaluator.Class query = new Evaluator.Class(topmenuClass);
        Elements menus = Collector.collect(query, doc);
        for (Element menu : menus) {
            Elements as = menu.getElementsByTag("a");
            for (Element a : as) {
                String href = a.attr("href");
                if (href.contains("selfservice")) {
                    url = href;
                    return url;
                }
            }
        }
        return url;
    }

    /**
     * A request starting with "http" or "HTTP" (so https too) is fetched by GET with redirects.
     * Any other text, including "Http…", is treated as page markup, and its first form is posted.
     * The first userAgent argument, if present, replaces AppConfig.userAgent.
     */
    public static Map fetchPage(String requestContent, String... userAgent) {
        Map requestProperties = new HashMap();
        if (userAgent.length > 0) {
            requestProperties.put("User-Agent", userAgent[0]);
        } else {
            requestProperties.put("User-Agent", AppConfig.userAgent);
        }
        Map httpResponse = null;
        if (requestContent.startsWith("http") || requestContent.startsWith("HTTP")) {
            httpResponse = HttpUtils.getWithRedirects(requestContent, requestProperties);
        } else {
            // the content is a page holding a form: submit its first form; a page without one
            // gives an empty result, as a failed request does
            WebForm webForm = parseForm(requestContent);
            if (webForm == null) {
                return new HashMap();
            }
            // Values are sent unencoded, and inputs with empty values are dropped from the body by
            // buildQueryString. The form's action is posted to as written, without resolving.
            String queryString = buildQueryString(webForm.attributes, new boolean[0]);
            httpResponse = HttpUtils.postForMap(webForm.action, queryString, requestProperties, new boolean[] {
                true
            });
        }
        return httpResponse;
    }

    /**
     * Returns the page's first form, or null for a page without any form.
     */
    public static WebForm parseForm(String page) {
        Document doc = Parser.parse(page, "");
        Elements forms = doc.getElementsByTag("form");
        if (forms.isEmpty()) {
            return null;
        }
        Element form = forms.get(0);
        WebForm currentForm = new WebForm();

        String action = form.attr("action");
        String formName = form.attr("name");
        String formId = form.attr("id");
        // Only input elements are collected, and the action is kept as written, so a relative
        // action stays relative.
        Elements attributes = form.getElementsByTag("input");
        currentForm.action = action;
        currentForm.formName = formName;
        currentForm.formId = formId;
        for (Element attr : attributes) {
            String key = attr.attr("name");
            if (key == null || "".equals(key) || "null".equals(key)) {
                continue;
            }
            String value = attr.attr("value");
            currentForm.attributes.put(key, value);
        }
        return currentForm;
    }

    /**
     * Recursively writes input into zipOut under the entry name base. A non-empty directory adds
     * "base/" and recurses into each child as base/name. A directory "logs" holding a.txt gives
     * "logs/" and "logs/a.txt". Children named apps or images, in any case, are skipped at every
     * depth. The caller owns zipOut and closes it.
     */
    public static void zipFileTree(ZipOutputStream zipOut, File input, String base)
            throws IOException {
        if (input.isDirectory()) {
            /* directory handler */
            File[] children = input.listFiles();
            if (children.length != 0) {/* exclude empty directory */
                base += "/";
                ZipEntry ze = new ZipEntry(base);
                zipOut.putNextEntry(ze);
                for (int i = 0; i < children.length; i++) {
                    // Exclude apps and images
                    if (children[i].getName().equalsIgnoreCase("apps")
                            || children[i].getName().equalsIgnoreCase("images")) {
                        continue;
                    }
                    zipFileTree(zipOut, children[i], base + children[i].getName());
                }
            }
        } else {
            /* file handler */
            ZipEntry ze = new ZipEntry(base);
            // putNextEntry closes whatever entry was open, so no closeEntry call is needed between
            // files. File bytes are copied in 20 KiB chunks.
            zipOut.putNextEntry(ze);
            byte[] buffer = new byte[1024 * 20];
            FileInputStream in = new FileInputStream(input);
            int len;
            while ((len = in.read(buffer)) != -1) {
                zipOut.write(buffer, 0, len);
            }
            in.close();
        }
    }

}
