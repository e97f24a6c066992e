package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Turns PC bind results into the activation code or a reason text; messages are dropped once the
 * fragment is detached.
 */
class ActivationHandler extends Handler {

    final PcSurfFragment fragment;

    ActivationHandler(PcSurfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }

        switch (msg.what) {
            case 116:
                fragment.showActivationCode(msg.getData().getString("bindCode"));
                break;

            // arg1 holds the server error code, as for VipBindHandler.
            case 117:
                String error = "获取激活码失败，错误原因：";
                switch (msg.arg1) {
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
                fragment.hintText.setText(error);
                break;

            case 118:
                fragment.hintText.setText("获取激活码失败，请检查网络设置后重试");
                break;
        }
    }
}
