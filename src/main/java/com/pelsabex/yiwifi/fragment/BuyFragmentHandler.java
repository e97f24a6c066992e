/*
 * Turns results for the buy fragment into UI on the main thread: the product list, order creation
 * and exchange. Each message is dropped once the fragment is no longer added, so its views and
 * activity are not touched after detach. A created order passes its order string and signature on
 * to the fragment's Alipay payment, and a successful exchange finishes through the fragment's pay
 * listener.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pelsabex.yiwifi.pojo.ProductListResponse;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

class BuyFragmentHandler extends Handler {

    private final BuyFragment fragment;

    BuyFragmentHandler(BuyFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }
        Bundle bundle;
        String orderInfo;
        switch (msg.what) {
            // product list loaded
            case 51:
                // The spinner is hidden before parsing, so it also goes away when the JSON cannot
                // be parsed; in that case no products are shown and the exception is only printed.
                fragment.progressBar.setVisibility(View.GONE);
                try {
                    ProductListResponse response = new ProductListResponse(
                            new JSONObject(msg.getData().getString("productList")));
                    fragment.showProducts(response.data.getProducts());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 52:
            case 53:
                Toast.makeText(fragment.getActivity(), "Got Product List Failed", Toast.LENGTH_SHORT).show();
                break;
            // order created, continue with the payment
            case 61:
                // The order info and signature are read from the message bundle under these keys
                // and handed on unchanged.
                bundle = msg.getData();
                orderInfo= bundle.getString("orderInfo");
                String sign = bundle.getString("sign");
                fragment.payWithAlipay(orderInfo, sign);
                break;
            case 62:
            case 63:
                Toast.makeText(fragment.getActivity(), "Create Order Failed", Toast.LENGTH_SHORT).show();
                break;
            // exchange succeeded
            case 64:
                Toast.makeText(fragment.getActivity(), "恭喜您，兑换成功!", Toast.LENGTH_SHORT).show();
                fragment.payListener.onFinish();
                break;
            case 65:
            case 66:
                Toast.makeText(fragment.getActivity(), "兑换失败，请重试", Toast.LENGTH_SHORT).show();
            default:
                break;
        }
    }
}
