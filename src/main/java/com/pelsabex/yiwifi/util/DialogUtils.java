/*
 * Builds and shows four variants of one dialog layout by filling in title and message and showing,
 * hiding or relabelling its OK and cancel buttons. Each button gets a listener that sends 1 for OK
 * or 0 for cancel to the optional handler and dismisses the dialog. Any exception while building
 * is caught and printed, so a failure shows no dialog and the caller is not told.
 */
package com.pelsabex.yiwifi.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsabex.yiwifi.R;

public class DialogUtils {
    /**
     * Shows the message with OK and an explicitly visible cancel button, keeping the layout's own
     * button labels.
     */
    public static void showMessageDialog(Context context, String title, String message, Handler handler) {
        try {
            Dialog singleDialog = new Dialog(context, R.style.FullHeightDialog);
            // A touch outside closes the dialog without running any button listener, so the
            // handler receives no message in that case.
            singleDialog.setCanceledOnTouchOutside(true);
            singleDialog.setContentView(R.layout.layout_single_button_dialog);

            // A null or empty title leaves the layout's default title text in place.
            if (title != null && !"".equals(title)) {
                TextView tvTitle = (TextView) singleDialog.findViewById(R.id.bt_dialog_single_title);
                tvTitle.setText(title);
            }
            TextView tvMsg = (TextView) singleDialog.findViewById(R.id.bt_dialog_single_content);
            tvMsg.setText(message);
            Button btnOK = (Button) singleDialog.findViewById(R.id.bt_dialog_single_button_ok);
            // The same handler is shared by both buttons, so it must tell them apart by message
            // what: 1 for OK, 0 for cancel.
            btnOK.setOnClickListener(new OkClickListener(handler, singleDialog));
            Button btnCancel = (Button) singleDialog.findViewById(R.id.bt_dialog_single_button_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new CancelClickListener(handler, singleDialog));
            singleDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the message dialog but with optional button labels; a null or empty textOK or
     * textCancel keeps the default label, and the cancel button's visibility is left as the layout
     * defines it.
     */
    public static void showTwoButtonDialog(Context context, String title, String message, String textOK, String textCancel, Handler handler) {
        try {
            Dialog singleDialog = new Dialog(context, R.style.FullHeightDialog);
            singleDialog.setCanceledOnTouchOutside(true);
            singleDialog.setContentView(R.layout.layout_single_button_dialog);

            if (title != null && !"".equals(title)) {
                TextView tvTitle = (TextView) singleDialog.findViewById(R.id.bt_dialog_single_title);
                tvTitle.setText(title);
            }
            TextView tvMsg = (TextView) singleDialog.findViewById(R.id.bt_dialog_single_content);
            tvMsg.setText(message);
            Button btnOK = (Button) singleDialog.findViewById(R.id.bt_dialog_single_button_ok);
            if (textOK != null && !"".equals(textOK)) {
                btnOK.setText(textOK);
            }
            btnOK.setOnClickListener(new OkButtonListener(handler, singleDialog));
            Button btnCancel = (Button) singleDialog.findViewById(R.id.bt_dialog_single_button_cancel);
            if (textCancel != null && !"".equals(textCancel)) {
                btnCancel.setText(textCancel);
            }
            btnCancel.setOnClickListener(new CancelButtonListener(handler, singleDialog));
            singleDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-button variant: the cancel button and the divider line are hidden, leaving only OK,
     * which sends 1.
     */
    public static void showConfirmDialog(Context context, String title, String message, String textOK, Handler handler) {
        try {
            Dialog singleDialog = new Dialog(context, R.style.FullHeightDialog);
            singleDialog.setCanceledOnTouchOutside(true);
            singleDialog.setContentView(R.layout.layout_single_button_dialog);

            if (title != null && !"".equals(title)) {
                TextView tvTitle = (TextView) singleDialog.findViewById(R.id.bt_dialog_single_title);
                tvTitle.setText(title);
            }
            TextView tvMsg = (TextView) singleDialog.findViewById(R.id.bt_dialog_single_content);
            tvMsg.setText(message);
            // Hidden before show is called, so the dialog first appears with a single button.
            singleDialog.findViewById(R.id.bt_dialog_single_button_cancel).setVisibility(View.GONE);
            singleDialog.findViewById(R.id.bt_dialog_single_line).setVisibility(View.GONE);

            Button btnOK = (Button) singleDialog.findViewById(R.id.bt_dialog_single_button_ok);
            if (textOK != null && !"".equals(textOK)) {
                btnOK.setText(textOK);
            }
            btnOK.setOnClickListener(new ConfirmClickListener(handler, singleDialog));
            singleDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of the confirm dialog: OK and the divider are hidden, leaving only the cancel button,
     * which sends 0.
     */
    public static void showCancelDialog(Context context, String title, String message, String textCancel, Handler handler) {
        try {
            Dialog singleDialog = new Dialog(context, R.style.FullHeightDialog);
            singleDialog.setCanceledOnTouchOutside(true);
            singleDialog.setContentView(R.layout.layout_single_button_dialog);

            if (title != null && !"".equals(title)) {
                TextView tvTitle = (TextView) singleDialog.findViewById(R.id.bt_dialog_single_title);
                tvTitle.setText(title);
            }
            TextView tvMsg = (TextView) singleDialog.findViewById(R.id.bt_dialog_single_content);
            tvMsg.setText(message);
            singleDialog.findViewById(R.id.bt_dialog_single_button_ok).setVisibility(View.GONE);
            singleDialog.findViewById(R.id.bt_dialog_single_line).setVisibility(View.GONE);

            Button btnCancel = (Button) singleDialog.findViewById(R.id.bt_dialog_single_button_cancel);
            if (textCancel != null && !"".equals(textCancel)) {
                btnCancel.setText(textCancel);
            }
            btnCancel.setOnClickListener(new DismissClickListener(handler, singleDialog));
            singleDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
