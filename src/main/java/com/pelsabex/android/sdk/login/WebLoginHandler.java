/*
 * Drives China Unicom portal login and logout through a PelsaBexWebView, which calls onPageFinised
 * with a stage number for each loaded page. Stage 1 runs the protocol's login script when the page
 * looks like the portal. Stage 2 checks whether the login succeeded, saves that page and the
 * derived logout URL, and messages the Handler with 60 or 70. startPreLogout replays the saved
 * page, stage 3 runs the logout script and stage 4 sends 1001. The no-argument constructor leaves
 * webView and preferences null, so the start methods need the Context constructor.
 */
package com.pelsabex.android.sdk.login;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.i.WebLoginListener;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.model.WebForm;
import com.pelsabex.android.sdk.model.WebProtocol;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.ui.PelsaBexWebView;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.network.NetworkChecker;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 通过 WebView 同联通门户页面打交道
 */
public final class WebLoginHandler implements WebLoginListener {
    private WebProtocol protocol;
    private PelsaBexWebView webView;
    private PreferenceStore preferences;
    private Handler handler;
    private Context context;

    public WebLoginHandler() {
    }

    public WebLoginHandler(Context context) {
        this.webView = PelsaBexWebView.get(context, this);
        this.preferences = new PreferenceStore(context);
        this.context = context;
    }

    /**
     * handler and protocol must be set before callbacks arrive, since stage 1 reads
     * protocol.loginJs and stage 2 messages handler.
     */
    public final void startPreLogin(WebProtocol protocol, Handler handler) {
        this.handler = handler;
        this.protocol = protocol;

        this.webView.doPreLogin(NetworkChecker.buildRandomUrl());
    }

    public final void startPreLogout(WebProtocol protocol, Handler handler) {
        this.protocol = protocol;
        this.handler = handler;

        // Replays the page saved by a successful stage 2. If none was saved, nothing is loaded and
        // the handler gets no message.
        String url = this.preferences.getString("logout_baseurl_chinaunicom");
        String html = this.preferences.getString("logout_html_chinaunicom");

        if ("".equals(html)) {
            Logger.trace("logoutByWeb, html is null");
        } else {
            this.webView.doPreLogout(url, html);
        }
    }

    @Override
    public final void onPageFailed(int error) {
        Logger.trace("onPageFailed Callback: error " + error);
    }

    @Override
    public final void onPageFinised(int stage, String pageUrl, String html) {
        Logger.trace("onPageFinised Callback: stage " + stage);
        Logger.trace("onPageFinised Callback: url" + pageUrl);
        Logger.trace("onPageFinised Callback: html" + html);

        switch (stage) {
            case 1:
                // A URL containing index.do or HTML containing loginForm counts as the portal;
                // anything else is only logged, and the handler is not told.
                if ((pageUrl.contains("index.do")) || (html.contains("loginForm"))) {
                    this.webView.doLogin(this.protocol.loginJs);
                } else {
                    Logger.trace("Invalid Portal");
                }
                break;
            case 2:
                // Only a page containing this marker text counts as logged in. Its URL and HTML
                // are saved so startPreLogout can replay them.
                if (html != null && html.contains("断开")) {
                    this.preferences.putString("logout_baseurl_chinaunicom", pageUrl);
                    this.preferences.putString("logout_html_chinaunicom", html);

                    String logoutUrl = "";
                    WebForm form = PortalHelper.findFormByNameOrId(html, "loginForm");

                    if (form != null) {
                        URL url = null;

                        try {
                            url = new URL((String) form.attributes.get("basPushUrl"));

                            form.action = (url.getProtocol() + "://" + url.getHost() + ":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort()) + url.getPath() + (url.getPath().endsWith("/") ? "" : "/") + "logout.do");
                            logoutUrl = form.buildUrl();

                            // The logout URL is kept both in preferences under the ChinaUnicom key
                            // and in AppState's shared map, along with ssid ChinaUnicom.
                            this.preferences.putString(PrefKeys.prefLogoutUrlPrefix + "ChinaUnicom", logoutUrl);

                            AppState.getInstance(this.context).stateMap.put("ssid", "ChinaUnicom");
                            AppState.getInstance(this.context).stateMap.put("logoutUrl", logoutUrl);

                        }
                        catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }

                    Logger.trace("ChinaUnicom Auth Success, logoutUrl: " + logoutUrl);
                    // Message 60 is sent even when no form or basPushUrl was found, in which case
                    // the logged logoutUrl is empty.
                    this.handler.sendEmptyMessage(60);
                } else {
                    this.handler.sendEmptyMessage(70);
                }
                break;
            case 3:
                this.webView.doLogout(this.protocol.logoutJs);
                break;
            case 4:
                // This is the only stage that checks handler for null before messaging it.
                if (this.handler != null) {
                    this.handler.sendEmptyMessage(1001);
                }
                break;
            default:
                break;
        }
    }
}
