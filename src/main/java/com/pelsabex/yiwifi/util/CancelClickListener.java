/*
 * Cancel-button handler for the message dialog: sends an empty message 0 if a handler was supplied
 * and dismisses the dialog either way.
 */
package com.pelsabex.yiwifi.util;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Handler handler;

    CancelClickListener(Handler handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
        dialog.dismiss();
    }
}
