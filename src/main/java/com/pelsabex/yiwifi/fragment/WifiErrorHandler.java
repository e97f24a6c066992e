/*
 * Turns service error codes into dialogs or toasts on the WifiEnabledFragment and ignores them
 * once it is detached. Codes 1001, 1002 and 1003 open dialogs. Their buttons report to no handler,
 * reconnectHandler and wifiPickerHandler respectively. Code 1007 depends on the province, and the
 * remaining listed codes show a toast with the code and the Bundle's "error" text.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.util.DialogUtils;

class WifiErrorHandler extends Handler {

    final WifiEnabledFragment fragment;

    WifiErrorHandler(WifiEnabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }

        switch (msg.what) {
            // Code 1001 is the one RecommendSsidClickListener sends when no SSID is recommended.
            // The dialog has one button and no handler.
            case 1001:
                DialogUtils.showCancelDialog(fragment.context, fragment.getString(R.string.title_error),
                        "请求服务失败（没有发现热点），请检查附近是否有CMCC, ChinaNet信号", fragment.getString(R.string.common_ok), null);
                break;

            case 1002:
                // Retry and cancel both go to reconnectHandler, which decides what to do.
                String message = msg.getData().getString("error") + "，是否自动重连一次？";
                DialogUtils.showTwoButtonDialog(fragment.context, fragment.getString(R.string
                        .title_error), message, fragment.getString(R.string.common_retry), fragment.getString(R
                        .string.common_cancel), fragment.reconnectHandler);
                break;

            // The server's error text is the dialog body; the yes and cancel buttons report to
            // wifiPickerHandler.
            case 1003:
                Bundle data = msg.getData();
                String error = data.getString("error");
                DialogUtils.showTwoButtonDialog(fragment.context, fragment.getString(R.string.title_error), error,
                        fragment.getString(R.string.common_yes), fragment.getString(R.string.common_cancel), fragment
                                .wifiPickerHandler);
                break;

            case 1007:
                // Province "sd" gets a dialog whose register and cancel buttons report to
                // bindFailHandler. Any other province gets the same toast as 1004, carrying code
                // 1007.
                if (PelsaBex.getProvince().equals("sd")) {
                    DialogUtils.showTwoButtonDialog(fragment.context, fragment.getString(R.string.title_error),
                            fragment.getString(R.string.module_sd_connect_failed), fragment.getString(R
                                    .string.common_registe), fragment.getString(R.string.common_cancel), fragment
                                    .bindFailHandler);

                } else {
                    String errorMsg = "错误代码：" + msg.what + " 错误信息：" + msg.getData().getString("error");
                    Toast.makeText(fragment.context, errorMsg, Toast.LENGTH_SHORT).show();
                }
                break;

            case 1004:
            case 1005:
            case 1008:
            case 1009:
                // For example, code 1004 with error "x" gives "错误代码：1004 错误信息：x". Codes not
                // listed, such as 1006, are ignored.
                String errMsg = "错误代码：" + msg.what + " 错误信息：" + msg.getData().getString("error");
                Toast.makeText(fragment.context, errMsg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
