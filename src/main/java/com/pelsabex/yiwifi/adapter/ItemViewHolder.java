/*
 * Caches the child views of one list row, so adapters can rebind a recycled row without looking
 * the views up again.
 */
package com.pelsabex.yiwifi.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {
	public TextView title;
	public ImageView icon;
	public TextView subtitle;
	public TextView description;
	public ImageView arrow;
}
