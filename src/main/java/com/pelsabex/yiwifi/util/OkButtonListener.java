/*
 * OK-button handler for the two-button dialog: reports message 1 to the handler when one was
 * passed, then dismisses the dialog in every case.
 */
package com.pelsabex.yiwifi.util;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

class OkButtonListener implements View.OnClickListener{
    private final Dialog dialog;
    private final Handler handler;

    OkButtonListener(Handler handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
        dialog.dismiss();
    }
}
