/*
 * Renders scanned Wi-Fi networks as list rows showing the SSID and a signal icon chosen by
 * security type and strength, plus a description only for supported networks. It keeps its own
 * reference to the list it hands to ArrayAdapter, and count and items are read from that
 * reference.
 */
package com.pelsabex.yiwifi.adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.entity.WifiEntity;
import com.pelsabex.yiwifi.util.WifiUtils;

import java.util.List;

public class WifiListAdapter extends ArrayAdapter {
	Context context;
	List<WifiEntity> wifiList;

	@Override
	public int getCount() {
		// Reads wifiList directly, so the list given to the constructor must not be null.
		return wifiList.size();
	}

	public WifiListAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.wifiList = objects;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// Only new rows are inflated; because no holder is kept, the three child views are looked
		// up again on every call.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_wifi, null);
		}
		
		WifiEntity entity = getWifi(position);
		
		TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
		ImageView wifiImageView = (ImageView) rowView.findViewById(R.id.wifiImageView);
		TextView txtDescription = (TextView) rowView.findViewById(R.id.txtDescription);

		// Visibility is set in both branches, so a recycled row never keeps the previous network's
		// description state.
		if (entity.supported) {
			txtDescription.setVisibility(View.VISIBLE);
		} else {
			txtDescription.setVisibility(View.GONE);
		}

		String ssid = entity.SSID;

		txtName.setText(ssid);
		
		// Maps the RSSI onto 4 buckets, 0 to 3; the strongest signals give 3 and the weakest give
		// 0.
		int level = WifiManager.calculateSignalLevel(entity.level, 4);
		int security = WifiUtils.getSecurityType(entity.capabilities);
		int imageResId = getSignalIcon(ssid, security, level);
		wifiImageView.setImageResource(imageResId);

		return rowView;
	}

	private int getSignalIcon(String ssid, int security, int level) {
		// Open networks at level 0 fall to the default and get wl, while secured ones at level 0
		// get ws0.
		if (security == WifiUtils.SECURITY_NONE) {
			// 免费无线热点
			switch (level) {
			case 1:
				return R.drawable.wl1;
			case 2:
				return R.drawable.wl2;
			case 3:
				return R.drawable.wl3;
			default:
				return R.drawable.wl;
			}
		}
		
		// 加密无线热点
		switch (level) {
		case 0:
			return R.drawable.ws0;
		case 1:
			return R.drawable.ws1;
		case 2:
			return R.drawable.ws2;
		case 3:
			return R.drawable.ws3;
		default:
			return R.drawable.ws0;
		}
	}

	public WifiEntity getWifi(int position) {
		// No bounds check: an out-of-range position throws IndexOutOfBoundsException.
		return wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getWifi(position);
	}
}
