/*
 * Caches the four text views of one product row for VipProductAdapter's view recycling.
 */
package com.pelsabex.yiwifi.adapter;

import android.widget.TextView;

public class VipViewHolder {
	public TextView name;
	public TextView description;
	public TextView originalPrice;
	public TextView price;
}
