/*
 * Fetches the product list for one VIP type on a worker thread and passes the raw JSON text to the
 * handler in message 51 under the key productList, leaving parsing to the receiver; a null or
 * non-JSON reply gives 501.
 */
package com.pelsabex.yiwifi.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.data.HttpUtils;
import com.pelsabex.yiwifi.util.StringUtils;
import com.google.gson.JsonSyntaxException;

class ProductListRunnable implements Runnable{
    private final Handler handler;
    private final int vipType;
    final ApiClient api;

    ProductListRunnable(ApiClient api, int vipType, Handler handler) {
        this.api = api;
        this.vipType= vipType;
        this.handler = handler;
    }

    @Override
    public void run() {
        // vipType is appended as a query value, so type 2 requests getProductList?vip_type=2.
        String url = "https://api.hotspot.example/buy/getProductList?vip_type=" + vipType;
        String httpResult = HttpUtils.fetchHtml(url, null);
        if (httpResult == null) {
            handler.sendEmptyMessage(501);
        } else if (StringUtils.isJson(httpResult)) {
            try {
                // obtainMessage takes a pooled Message already targeted at this handler.
                Message msg = handler.obtainMessage();
                msg.what = 51;
                Bundle data = new Bundle();
                data.putString("productList", httpResult);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(52);
            }
        } else {
            handler.sendEmptyMessage(501);
        }
    }
}
