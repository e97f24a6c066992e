/*
 * Builds the popup's content on each show: it inflates the dialog layout through ResIdLoader,
 * fills in the three texts, and wires each button to dismiss first and then call the listener's
 * matching method. The window fills the screen and is focusable, and the anchor view only supplies
 * the window to show over.
 */
package cn.udesk.saas.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.udesk.saas.sdk.ResIdLoader;

/**
 * Confirm popup centred over the screen: a message, a positive and a negative button; either
 * button dismisses it.
 */
public class UdeskConfirmPopWindow extends PopupWindow {

    public UdeskConfirmPopWindow(Context context) {
        super(context);
    }

    public void show(Activity activity, View anchorView, String positive, String negative,
            String content, final UdeskConfirmPopWindowListener listener) {
        ResIdLoader resIdLoader = ResIdLoader.getResIdLoaderInstance(activity);
        // Inflated without a parent, so the root's layout params are ignored and the popup's own
        // width and height decide its size.
        View root = LayoutInflater.from(activity).inflate(
                resIdLoader.getResLayoutID("udesk_confirm_pop_dialog"), null);
        ((TextView) root.findViewById(resIdLoader.getResIdID("udesk_confirm_pop_content")))
                .setText(content);
        TextView positiveText = (TextView) root.findViewById(resIdLoader
                .getResIdID("udesk_confirm_pop_positive"));
        positiveText.setText(positive);
        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback lets the listener show another popup or finish
                // the activity without this one still showing.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        TextView negativeText = (TextView) root.findViewById(resIdLoader
                .getResIdID("udesk_confirm_pop_negative"));
        negativeText.setText(negative);
        negativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onReturn();
                }
            }
        });
        setContentView(root);
        // The whole screen is covered (the layout dims it), so the buttons are the only way out.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A background drawable, here fully transparent, is what lets a focusable PopupWindow
        // receive the back key and outside touches on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0));
        showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * Same as dismiss; neither listener method is called.
     */
    public void cancle() {
        dismiss();
    }

    public interface UdeskConfirmPopWindowListener {
        void onReturn();

        void onConfirm();
    }
}
