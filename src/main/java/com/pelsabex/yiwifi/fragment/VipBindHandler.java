/*
 * Shows the result of a bind-code request on the VIP screen. Code 116 passes the bindCode string
 * from the Bundle to showScanResult. Code 117 turns the error code in arg1 into text through
 * bindError, and 118 shows a fixed network-failure text. Detached fragments get nothing.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

class VipBindHandler extends Handler {

    final VipFragment fragment;

    VipBindHandler(VipFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }

        switch (msg.what) {
            case 116:
                fragment.showScanResult(msg.getData().getString("bindCode"));
                break;

            // arg1 holds the server error code.
            case 117:
                fragment.resultText.setText(bindError(msg.arg1));
                break;

            case 118:
                fragment.resultText.setText("获取激活码失败，请检查网络设置后重试");
                break;
        }
    }

    /**
     * The reason text for a bind error code; codes 2001 to 2005 have their own reason text, and
     * any other code shows a generic reason.
     */
    static String bindError(int code) {
        // Every result starts with the same prefix. For example, code 2002 appends its own reason,
        // while 0 or 9999 fall to the default and get the generic reason.
        String error = "获取激活码失败，错误原因：";
        switch (code) {
            case 2001:
                error += "非PC会员";
                break;

            case 2002:
                error += "您已绑定过终端";
                break;

            case 2003:
                error += "服务器爆满，请联系客服";
                break;

            case 2004:
                error += "非法请求";
                break;

            case 2005:
                error += "不允许多台设备同时绑定";
                break;

            default:
                error += "其他错误";
                break;
        }
        return error;
    }
}
