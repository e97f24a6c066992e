/*
 * Shows a horizontal row of text labels in a popup placed above an anchor view and reports the
 * index of the tapped label. Each call to show inflates a container, adds one item view per label,
 * builds a new focusable PopupWindow around the container, measures it and positions it from the
 * anchor's screen location.
 */
package cn.udesk.saas.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.udesk.saas.sdk.ResIdLoader;

public class UdeskPopContextMenuWindow extends PopupWindow{

    public UdeskPopContextMenuWindow(Context context){
        super(context);
    }

    public void show(Context context, View anchorView, String[] itemList, final OnPopMenuClick onPopMenuClick){
        ResIdLoader resIdLoader = ResIdLoader.getResIdLoaderInstance(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup contentView = (ViewGroup) inflater.inflate(resIdLoader.getResLayoutID("udesk_multi_horizontal_popmenu"), null);
        // The final true makes this popup focusable; it is final so the click listeners below can
        // dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView,  ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // one item per label, side by side; a click closes the menu and reports the index
        for (int i = 0; i < itemList.length; i++) {
            TextView item = (TextView) inflater.inflate(resIdLoader.getResLayoutID("udesk_multi_horizontal_menu_item"), contentView, false);
            item.setText(itemList[i]);
            // Copies the loop index so each listener reports its own position, e.g. the third
            // label reports 2.
            final int which = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is dismissed before the callback runs, and a null callback just
                    // closes the menu.
                    popupWindow.dismiss();
                    if (onPopMenuClick != null) {
                        onPopMenuClick.onClick(which);
                    }
                }
            });
            contentView.addView(item);
        }

        // The popup has not been laid out yet, so an unspecified measure gives its natural size,
        // which the position below needs.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        int[] location = new int[2];
        // Example: anchor at x 100 and width 200 with a menu 120 wide gives x = 100 + 100 - 60 =
        // 140, and y is the anchor's top minus the menu height.
        anchorView.getLocationOnScreen(location);
        // centred horizontally above the anchor view
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth() / 2 - w / 2, location[1] - h);
    }

    public interface OnPopMenuClick{
        void onClick(int which);
    }
}
