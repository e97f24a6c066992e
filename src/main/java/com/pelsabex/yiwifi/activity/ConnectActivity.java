/*
 * Main screen that swaps between an enabled and a disabled fragment to match the device's Wi-Fi
 * state. Both fragments sit in one container, and only show and hide calls switch between them. A
 * receiver for Wi-Fi state broadcasts is registered in onResume and unregistered in onPause, and
 * it drives onWifiStateChanged, which updates wifiEnabled and then the fragments. onCreate starts
 * the third-party SDKs and an update check. The menu opens the user, login, feedback, settings and
 * about screens or a share dialog, and Back must be pressed twice within two seconds to leave.
 */
package com.pelsabex.yiwifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.zensalin.DevInit;
import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.android.sdk.i.IDonkeyInitCallback;
import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.api.NotificationToggle;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.fragment.WifiDisabledFragment;
import com.pelsabex.yiwifi.fragment.WifiEnabledFragment;
import com.pelsabex.yiwifi.task.TaskManager;
import com.pelsabex.yiwifi.util.DialogUtils;
import com.pelsabex.yiwifi.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class ConnectActivity extends AppCompatActivity implements IDonkeyInitCallback {
	private Fragment enabledFragment;
	private Fragment disabledFragment;
	private ApiClient accountHelper;
	private NotificationToggle notificationToggle;
	/**
	 * Last Wi-Fi state applied by onWifiStateChanged; updateFragments reads it to decide which
	 * fragment to show.
	 */
	private boolean wifiEnabled = false;
	/**
	 * Time in milliseconds of the back press that last showed the exit toast; starting at 0 makes
	 * the first press always show it.
	 */
	private long lastBackPressTime = 0;
	Context context;
	PreferenceStore prefs;
	
	/**
	 * Receives the result of the update check started in checkUpdate.
	 */
	private Handler updateCheckHandler = new ConnectUpdateHandler(this);
	Handler updateLaunchHandler = new UpdateLaunchHandler(this);

	/**
	 * Given to the share dialog opened by showShareWifiDialog.
	 */
	private Handler shareHandler = new WeakFinishHandler(this);
	
	private final IntentFilter wifiFilter = new IntentFilter();
	private final BroadcastReceiver wifiStateReceiver;
	
	/**
	 * The filter and receiver are set up in the constructor because wifiStateReceiver is final;
	 * the receiver is only registered between onResume and onPause.
	 */
	public ConnectActivity() {
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiStateReceiver = new ConnectReceiver(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_main);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.action_bar_color))));

		context = this;
		initFragments();
		accountHelper = new ApiClient(this);
		// notificationToggle must exist before the SDK init below, because onInitFinished, reached
		// through the callback passed there, uses it.
		notificationToggle = new NotificationToggle(context);
		prefs = new PreferenceStore(this);

		PelsaBex.initContext(ConnectActivity.this, "YOUR_PELSABEX_APP_ID", this);

        DevInit.initGoogleContext(this, "YOUR_DEVINIT_APP_ID");
		
		ShareSDK.initSDK(this);
		// Runs the update check through updateCheckHandler once the SDKs have been started.
		checkUpdate();
	}

	private void checkUpdate() {
		accountHelper.checkUpdate(false, updateCheckHandler);
	}

	/**
	 * Only ENABLED and DISABLED change the screen. ENABLING, DISABLING, UNKNOWN and the -1 default
	 * for a missing extra fall through the switch and leave the current fragment shown.
	 */
	protected void onWifiStateChanged(Context context, Intent intent) {
		String action = intent.getAction();

		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

			switch (wifiState) {
			case WifiManager.WIFI_STATE_ENABLED:
				// Cancels whatever task is held in TaskManager under id 3456 as soon as Wi-Fi
				// turns on.
				TaskManager.cancelTask(this, 3456);
				
				wifiEnabled = true;
				updateFragments();
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				wifiEnabled = false;
				updateFragments();
				break;
			}
		}
	}

	/**
	 * Both fragments go into the same container; after this, only show and hide switch between
	 * them. Recreated from saved state, the activity takes back the two the fragment manager
	 * restored.
	 */
	private void initFragments() {
		enabledFragment = getSupportFragmentManager().findFragmentByTag("wifi_enabled");
		disabledFragment = getSupportFragmentManager().findFragmentByTag("wifi_disabled");
		// Both tags must be found for the restored pair to be reused; if either is missing, two
		// new fragments are created and added.
		if (enabledFragment != null && disabledFragment != null) {
			return;
		}
		enabledFragment = new WifiEnabledFragment();
		disabledFragment = new WifiDisabledFragment();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.main, enabledFragment, "wifi_enabled");
		transaction.add(R.id.main, disabledFragment, "wifi_disabled");
		transaction.commit();
	}

	private void updateFragments() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if (wifiEnabled) {
			transaction.hide(disabledFragment).show(enabledFragment);
		} else {
			((WifiDisabledFragment) disabledFragment).showDisabled();
			transaction.hide(enabledFragment).show(disabledFragment);
		}

		// commitAllowingStateLoss lets the switch go through even when a broadcast arrives after
		// the state has been saved. A switch lost this way is repeated when onResume registers the
		// receiver again.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
		
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent = null;

		// Feedback, settings and about build an intent that is started below; user and invite act
		// directly and leave intent null.
		switch (id) {
		case R.id.action_user:
			openUserOrLogin();
			break;
		case R.id.action_feedback:
			intent = new Intent(this, FeedbackActivity.class);
			break;
		case R.id.action_settings:
			intent = new Intent(this, SettingsActivity.class);
			break;
		case R.id.action_about:
			intent = new Intent(this, AboutActivity.class);
			break;
		case R.id.action_invite:
			showShareWifiDialog();
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void openUserOrLogin() {
		// Logged-in users go straight to their account screen; everyone else is sent to
		// LoginActivity first.
		if (accountHelper.isLoggedIn()) {
			startActivity(new Intent(this, UserActivity.class));
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			// LoginActivity receives source id 0 under this extra key.
			intent.putExtra("com.pelsabex.yiwifi.extra_source_id", 0);
			startActivity(intent);
		}
	}
	
	private void showShareWifiDialog() {
		String title = getString(R.string.share_wifi_title);
		// The literal "SSID" is filled into the share_wifi_message format argument.
		String message = getString(R.string.share_wifi_message, "SSID");
		DialogUtils.showMessageDialog(ConnectActivity.this, title, message, shareHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		
		// Balances the registerReceiver in onResume; without it the receiver would stay registered
		// while the screen is paused.
		unregisterReceiver(wifiStateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		// WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
		// state at once and the right fragment is shown each time the screen resumes.
		registerReceiver(wifiStateReceiver, wifiFilter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {	
			// Example: a first press at 10000 ms shows the toast and stores 10000. A second press
			// at 11500 is within 2000 ms and finishes the activity, while one at 12500 shows the
			// toast again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.info_back_again), Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			
			// The back event is consumed in both branches, so the default back handling never runs
			// for it.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	@Override
	public void onInitFinished() {
        Logger.debug("SDK init Finished");
        notificationToggle.updateNotification();
	}	
}
