package com.pelsabex.yiwifi.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Handles the result of coupon activation. Like the buy handlers, it ignores messages once the
 * fragment is detached.
 */
class CouponHandler extends Handler {

    private final CouponFragment fragment;

    CouponHandler(CouponFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }
        // Loading state and the button are reset for every message, so unknown codes also unlock
        // the form.
        fragment.setLoading(false);
        fragment.submitButton.setEnabled(true);
        switch (msg.what) {
            // activation succeeded
            case 91:
                // The code field is cleared after any server answer, whether success or failure.
                fragment.codeInput.setText("");
                fragment.hintView.setVisibility(View.VISIBLE);
                fragment.hintView.setText("激活成功：" + (String)msg.obj);
                // Set only on success.
                fragment.exchanged = true;
                // The caller gets the result the activity holds when it finishes, before onDestroy.
                fragment.getActivity().setResult(Activity.RESULT_OK);
                break;
            // activation failed
            case 92:
                fragment.codeInput.setText("");
                fragment.hintView.setVisibility(View.VISIBLE);
                fragment.hintView.setText("激活失败："+ (String)msg.obj);
                break;
            // network error
            case 93:
                Toast.makeText(fragment.getActivity(), "网络错误，请检查网络设置后重试一次", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
