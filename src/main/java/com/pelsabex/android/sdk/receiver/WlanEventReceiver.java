/*
 * Handles the SDK's usage-timeout broadcasts; all seven timeout actions from PortalHelper go to
 * the same handler. It acts only when the intent's appID equals the app id stored in preferences
 * and SessionStore holds an online record for the intent's SSID. It then stops that account and
 * the network monitor.
 */
package com.pelsabex.android.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.network.WifiHelper;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.service.WifiSdk;

import com.pelsabex.yiwifi.data.PreferenceStore;

public final class WlanEventReceiver implements ActionReceiver {
    /**
     * First context seen is kept and used for later preference and AppState lookups.
     */
    private Context appContext;
    private Handler handler;
    private PreferenceStore preferences;
    private WifiSdk service;
    private WifiHelper wifiHelper;

    private void handleWlanUsedTimeout(Context context, Intent intent) {
        Logger.warn("wlan used timeout");
        String intentAppID = intent.getStringExtra("appID");
        String ssid = intent.getStringExtra("ssid");
        // The stored app id is read fresh on each broadcast rather than cached.
        String appID = new PreferenceStore(this.appContext).getString(PrefKeys.prefAppId, "");
        Logger.debug("[onWlanUsedTimeout] intentAppID: " + intentAppID + " and appId: " + appID);
        Logger.debug("[onWlanUsedTimeout] ssid:" + ssid);
        // A missing appID or one from another id drops the broadcast without further logging.
        if (intentAppID == null || !intentAppID.equals(appID)) {
            return;
        }
        if (SessionStore.get(context).getOnline(ssid) != null) {
            AppState.getInstance(this.appContext);
            // Stops the account for this SSID with argument 2 through the handler, then stops
            // network monitoring.
            this.service.stopAccount(ssid, 2, this.handler);
            this.service.stopNetworkMonitor();
            return;
        }
        Logger.debug("[onWlanUsedTimeout] online is null");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Helpers are created lazily on the first broadcast and reused afterwards.
        if (this.appContext == null) {
            this.appContext = context;
        }
        if (this.preferences == null) {
            this.preferences = new PreferenceStore(context);
        }
        if (this.wifiHelper == null) {
            this.wifiHelper = new WifiHelper(context);
        }
        String action = intent.getAction();
        if (PortalHelper.actionUsedWlanTimeout.equals(action)) {
            handleWlanUsedTimeout(context, intent);
        } else if (PortalHelper.actionUsedWlanTimeoutCmcc.equals(action)) {
            handleWlanUsedTimeout(context, intent);
        } else if (PortalHelper.actionUsedWlanTimeoutCmccWeb.equals(action)) {
            handleWlanUsedTimeout(context, intent);
        } else if (PortalHelper.actionUsedWlanTimeoutCmccEdu.equals(action)) {
            handleWlanUsedTimeout(context, intent);
        } else if (PortalHelper.actionUsedWlanTimeoutChinaNet.equals(action)) {
            handleWlanUsedTimeout(context, intent);
        } else if (PortalHelper.actionUsedWlanTimeoutChinaNetEdu.equals(action)) {
            handleWlanUsedTimeout(context, intent);
        } else if (PortalHelper.actionUsedWlanTimeoutChinaUnicom.equals(action)) {
            handleWlanUsedTimeout(context, intent);
        }
    }

    @Override
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void setService(WifiSdk service) {
        this.service = service;
    }
}
