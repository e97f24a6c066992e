/*
 * Supplies UserEntity rows to a list view, showing title, icon, description and, only for the
 * points row, a subtitle. It recycles row views with an ItemViewHolder stored as each view's tag
 * and rebinds it for the requested position.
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
import com.pelsabex.yiwifi.entity.UserEntity;

import java.util.List;

public class UserAdapter extends BaseAdapter {
	private Context context;
	private List<UserEntity> users;
	
	public UserAdapter(Context context, List<UserEntity> users) {
		this.context = context;
		this.users = users;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}
	
	public UserEntity getUser(int position) {
		// Out-of-range positions return null instead of throwing, and bindView then leaves the row
		// unchanged.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		
		if (convertView != null) {
			// A recycled view already holds its holder in the tag, so inflating and the lookups
			// are skipped.
			holder = (ItemViewHolder)convertView.getTag();
		} else {
			holder = new ItemViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_user, null);
			
			holder.title = (TextView)convertView.findViewById(R.id.lis_itm_usr_tit);
			holder.icon = (ImageView)convertView.findViewById(R.id.lis_itm_usr_ico);
			holder.subtitle = (TextView)convertView.findViewById(R.id.lis_itm_usr_subtit);
            holder.description = (TextView)convertView.findViewById(R.id.lis_itm_usr_descr);
            holder.arrow = (ImageView)convertView.findViewById(R.id.lis_itm_usr_arw);
            
            convertView.setTag(holder);
		}
		
		bindView(position, holder);
		
		return convertView;
	}
	
	private void bindView(int position, ItemViewHolder holder) {
		UserEntity user = getUser(position);
		
		if (user != null) {
			holder.title.setText(user.title);
			holder.icon.setImageDrawable(user.icon);
			// The subtitle appears only on the row whose title equals the account_points string.
			// Every other row hides it, which also clears a subtitle left visible on a recycled
			// view.
			if (context.getString(R.string.account_points).equals(user.title)) {
				holder.subtitle.setText(user.subTitle);
				holder.subtitle.setVisibility(View.VISIBLE);
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}
			holder.description.setText(user.desc);
			// The arrow is hidden on every bind, whatever the row.
			holder.arrow.setVisibility(View.GONE);
		}
	}
}
