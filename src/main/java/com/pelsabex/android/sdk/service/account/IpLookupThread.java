package com.pelsabex.android.sdk.service.account;

import android.content.Intent;

import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.portal.PortalHelper;

/**
 * Performs one HTTP GET and always broadcasts actionSinaLocationReceived when it finishes.
 */
final class IpLookupThread extends Thread {

    private IpLookup owner;

    IpLookupThread(IpLookup owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        String url = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";
        String html = HttpUtils.getHtml(url, null);

        //send broadcast of ip info
        Intent intent = new Intent(PortalHelper.actionSinaLocationReceived);
        // An empty response still sends the broadcast but without the "result" extra, so receivers
        // must handle a missing extra.
        if (!"".equals(html)) {
            intent.putExtra("result", html);
        }

        owner.context.sendBroadcast(intent);
    }
}
