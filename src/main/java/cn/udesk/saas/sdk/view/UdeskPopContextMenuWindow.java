package cn.udesk.saas.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class UdeskPopContextMenuWindow extends PopupWindow{

    public UdeskPopContextMenuWindow(Context context){
        super(context);
    }

    public void show(Context context, View anchorView, String[] itemList){
        View contentView = LayoutInflater.from(context).inflate(0, null);
        // The popup is separate from this instance and is focusable, so it takes key and touch
        // input until dismissed.
        PopupWindow popupWindow = new PopupWindow(contentView,  ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Measuring unconstrained first gives the size used to place the popup; e.g. anchor at
        // x=100, width 200, popup 80 wide gives x=160.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // centred horizontally above the anchor view
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth() / 2 - w / 2, location[1] - h);
    }
}
