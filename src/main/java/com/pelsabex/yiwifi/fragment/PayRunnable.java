package com.pelsabex.yiwifi.fragment;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Runs the blocking Alipay pay call off the UI thread and posts the result back to payResultHandler.
 */
class PayRunnable implements Runnable {

    private final BuyFragment fragment;

    private final String orderInfo;

    PayRunnable(BuyFragment fragment, String orderInfo) {
        this.fragment = fragment;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(fragment.getActivity());
        // 调用支付接口，获取支付结果
        String result = alipay.pay(orderInfo);

        Message msg = new Message();
        // PayResultHandler treats what == 1 as a payment result.
        msg.what = 1;
        msg.obj = result;
        fragment.payResultHandler.sendMessage(msg);
    }
}
