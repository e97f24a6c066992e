/*
 * Shows the Wi-Fi-off screen and turns Wi-Fi on when asked. showOpening swaps the disabled icon
 * for a loading animation, relabels the button and calls NetworkUtils.setWifiEnabled(true).
 * showDisabled restores the idle layout and stops the animation if one was started.
 */
package com.pelsabex.yiwifi.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.api.NetworkUtils;

public class WifiDisabledFragment extends Fragment {
	private NetworkUtils wifiController;
	Handler handler = new WifiDisabledHandler(this);

	private Button openWifiButton;
	private ImageView disabledIcon;
	private ImageView loadingIcon;
	private View loadingLayout;
	Context context;

	AnimationDrawable animation = null;
	
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        initController();
    }
    
    /**
     * Runs from onCreate, so context and wifiController exist before onCreateView attaches the
     * retry listener.
     */
    private void initController() {
    	context = getActivity();
		wifiController = new NetworkUtils(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wifi_disabled, container, false);
		loadingLayout = (LinearLayout) view.findViewById(R.id.layout_recommend2);
		disabledIcon = (ImageView) view.findViewById(R.id.imageview_disabled);
		openWifiButton = (Button) view.findViewById(R.id.button_open_wifi);
		loadingIcon = (ImageView) view.findViewById(R.id.imageview_loading);
		openWifiButton.setOnClickListener(new WifiDisabledRetryListener(this));

		return view;
	}
	
	/**
	 * Package-private, so other classes in this package can call it. The loading icon's background
	 * must be an AnimationDrawable, or the cast fails.
	 */
	final void showOpening() {
		loadingLayout.setVisibility(View.VISIBLE);
		disabledIcon.setVisibility(View.GONE);
		openWifiButton.setText("开启WiFi中...");
		animation = (AnimationDrawable) loadingIcon.getBackground();
		animation.start();
		wifiController.setWifiEnabled(true);
	}
	
	public void showDisabled(){
		loadingLayout.setVisibility(View.GONE);
		disabledIcon.setVisibility(View.VISIBLE);
		// animation stays null until showOpening has run, so showDisabled can be called first
		// without touching it.
		if (animation != null) {
			animation.stop();
		}
		openWifiButton.setText("开启WiFi");
	}

}
