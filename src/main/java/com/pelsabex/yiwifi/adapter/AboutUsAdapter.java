/*
 * Supplies AboutUsEntity rows to a list view, showing each entity's channel as the title and
 * channelAddress as the description, with icon and arrow hidden. Row views are recycled: an
 * ItemViewHolder is built once when a row is inflated, stored as the view's tag, and reused on
 * later calls. bindView then fills the holder for the requested position.
 */
package com.pelsabex.yiwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.entity.AboutUsEntity;

import java.util.List;

public class AboutUsAdapter extends BaseAdapter {
	private Context context;
	private List<AboutUsEntity> entities;
	
	public AboutUsAdapter(Context context, List<AboutUsEntity> entities) {
		this.context = context;
		this.entities = entities;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the widget asks for no rows.
		return entities == null ? 0 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}
	
	public AboutUsEntity getEntity(int position) {
		// Out-of-range positions return null instead of throwing, and bindView then leaves the row
		// untouched.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		
		if (convertView != null) {
			// A recycled view already carries the holder set below, so the child lookups are
			// skipped.
			holder = (ItemViewHolder)convertView.getTag();
		} else {
			holder = new ItemViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_about, null);
			
			holder.title = (TextView)convertView.findViewById(R.id.lis_itm_abt_tit);
			holder.icon = (ImageView)convertView.findViewById(R.id.lis_itm_abt_ico);
            holder.description = (TextView)convertView.findViewById(R.id.lis_itm_abt_descr);
            holder.arrow = (ImageView)convertView.findViewById(R.id.lis_itm_abt_arw);
            
            convertView.setTag(holder);
		}
		
		bindView(position, holder);
		
		return convertView;
	}
	
	private void bindView(int position, ItemViewHolder holder) {
		AboutUsEntity entity = getEntity(position);
		
		if (entity != null) {
			holder.title.setText(entity.channel);
			// Icon and arrow are hidden on every bind, so a recycled row never shows them.
			holder.icon.setVisibility(View.GONE);
			holder.description.setText(entity.channelAddress);
			holder.arrow.setVisibility(View.GONE);
		}
	}
}
