/*
 * When clicked, asks the fragment's client to create an Alipay order for the selected product's
 * id, with replies going to the fragment's buyHandler; with nothing selected it only shows a
 * toast.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;
import android.widget.Toast;

class BuyClickListener implements View.OnClickListener {

    private final BuyFragment fragment;

    BuyClickListener(BuyFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        if (fragment.selectedProduct != null) {
            fragment.client.createAlipayOrder(fragment.selectedProduct._id, fragment.buyHandler);
        } else {
            Toast.makeText(fragment.getActivity(), "请先选择会员套餐", Toast.LENGTH_SHORT).show();
        }
    }
}
