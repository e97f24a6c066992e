/*
 * Click handler for the cancel button of the two-button dialog: it sends message 0 to the handler
 * when one is given, then always dismisses the dialog.
 */
package com.pelsabex.yiwifi.util;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

class CancelButtonListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Handler handler;

    CancelButtonListener(Handler handler, Dialog dialog) {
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
