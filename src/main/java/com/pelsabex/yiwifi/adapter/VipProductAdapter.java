/*
 * Supplies VipProduct rows to a list view, showing name, description, a struck-through list price
 * and the selling price. It recycles row views with a VipViewHolder stored as each view's tag and
 * rebinds it for the requested position.
 */
package com.pelsabex.yiwifi.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.entity.VipProduct;

import java.util.List;

public class VipProductAdapter extends BaseAdapter {
	private Context context;
	private List<VipProduct> products;
	
	public VipProductAdapter(Context context, List<VipProduct> products) {
		this.context = context;
		this.products = products;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return getProduct(position);
	}
	
	public VipProduct getProduct(int position) {
		// Out-of-range positions return null instead of throwing, so bindView writes nothing for
		// them.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VipViewHolder holder = null;
		
		if (convertView != null) {
			// A recycled view already holds its VipViewHolder in the tag, so inflating and lookups
			// are skipped.
			holder = (VipViewHolder)convertView.getTag();
		} else {
			holder = new VipViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_vip_product, null);
			
			holder.name = (TextView)convertView.findViewById(R.id.text_name);
			holder.description = (TextView)convertView.findViewById(R.id.text_desc);
			holder.originalPrice = (TextView)convertView.findViewById(R.id.text_ori_price);
            holder.price = (TextView)convertView.findViewById(R.id.text_price);
            
            convertView.setTag(holder);
		}
		
		bindView(position, holder);
		
		return convertView;
	}
	
	private void bindView(int position, VipViewHolder holder) {
		VipProduct product = getProduct(position);
		
		if (product != null) {
			holder.name.setText(product.name);
			holder.description.setText(product.description);
			// Example: list_price 30 and price 20 are shown as 30元 (struck through) and 20元.
			holder.originalPrice.setText(product.list_price + "元");
			// setFlags replaces every paint flag with strike-through alone, so setAntiAlias then
			// turns anti-aliasing back on.
			holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.originalPrice.getPaint().setAntiAlias(true);
			holder.price.setText(product.price + "元");
		}
	}
}
