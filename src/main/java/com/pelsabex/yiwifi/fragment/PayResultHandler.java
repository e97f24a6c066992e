/*
 * Interprets Alipay results for the buy fragment on the main thread, ignoring them once the
 * fragment is detached. Code 1 carries the raw result string, which PayResult parses into a
 * status; only the success status notifies the pay listener, while pending and any other status
 * just show a toast. Code 2 shows its object as a check result.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelsabex.yiwifi.pay.PayResult;

class PayResultHandler extends Handler {

    private final BuyFragment fragment;

    PayResultHandler(BuyFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }
        switch (msg.what) {
            case 1: {
                // msg.obj must be the result string; an object of another type throws
                // ClassCastException here.
                PayResult payResult = new PayResult((String) msg.obj);

                payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                // resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    fragment.payListener.onFinish();
                } else {
                    // "8000"代表支付结果还在确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(fragment.getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(fragment.getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 2: {
                Toast.makeText(fragment.getActivity(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }
}
