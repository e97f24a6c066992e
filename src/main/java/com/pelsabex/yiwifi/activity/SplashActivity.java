/*
 * Shows the splash fragment, then moves on after a one-second delay. A device that already has a
 * stored client id waits directly. Otherwise registerDevice runs first, and SplashInitHandler
 * schedules the same delayed step whatever the result. enterConnect then opens ConnectActivity or
 * the guide and closes the splash.
 */
package com.pelsabex.yiwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.fragment.SplashFragment;

public class SplashActivity extends SingleFragmentActivity {
	private PreferenceStore prefStore;
	private ApiClient clientInitializer;
	/**
	 * Shared with SplashInitHandler, which posts enterRunnable on it after registration.
	 */
	Handler delayHandler = new Handler();
	Runnable enterRunnable = new SplashStartRunnable(this);
	
	private Handler initHandler = new SplashInitHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().hide();
		
		prefStore = new PreferenceStore(this);
		clientInitializer = new ApiClient(this);
		
		// if client has been registered
		String clientId = prefStore.getString("pref_client_id", "");
		if (!"".equals(clientId)) {
			delayHandler.postDelayed(enterRunnable, 1000);
			
		} else {
		    clientInitializer.registerDevice(initHandler);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	final void enterConnect() {
		// The guide shows until its action has been taken once.
		Intent intent = new Intent(this, prefStore.getBoolean("pref_start_experience") ? ConnectActivity.class : GuideActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	@Override
	protected Fragment createFragment() {
		return new SplashFragment();
	}

}
