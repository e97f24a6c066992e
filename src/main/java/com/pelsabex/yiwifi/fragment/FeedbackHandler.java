/*
 * Turns feedback submission results into UI: success shows a toast and finishes through the
 * fragment's listener, while failure and network errors only show a toast.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class FeedbackHandler extends Handler {

    private final FeedbackFragment fragment;

    FeedbackHandler(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        // Runs before the switch, so any message, even one with an unknown code, ends the loading
        // state.
        fragment.setLoading(false);
        switch (msg.what) {
            // feedback sent
            case 30:
                Toast.makeText(fragment.context, "反馈成功", Toast.LENGTH_SHORT).show();
                fragment.listener.onFinish();
                break;
            // feedback failed
            case 31:
                Toast.makeText(fragment.context, "出错啦~", Toast.LENGTH_SHORT).show();
                break;
            // network error
            case 32:
                Toast.makeText(fragment.context, "网络错误，请检查网络设置后重试一次", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
