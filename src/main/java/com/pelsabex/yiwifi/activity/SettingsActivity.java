/*
 * Shows the settings screen from the pref_settings XML and watches two checkbox preferences, bind
 * login and WLAN-connected notification. Both listeners accept every change and leave storage to
 * the preference framework. When the screen is destroyed, the notification is refreshed through
 * NotificationToggle so it matches what the user chose.
 */
package com.pelsabex.yiwifi.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.api.NotificationToggle;

public class SettingsActivity extends PreferenceActivity 
		implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private CheckBoxPreference bindLoginPref;
	private CheckBoxPreference notifyWlanPref;
	
	private NotificationToggle notificationToggle;
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		notificationToggle = new NotificationToggle(this);
		
		addPreferencesFromResource(R.xml.pref_settings);
		setContentView(R.layout.activity_settings);
		
		// BIND login
		bindLoginPref = (CheckBoxPreference) findPreference("pref_apply_bind_login");
		notifyWlanPref = (CheckBoxPreference) findPreference("pref_notify_wlan_connected");
		
		// The casts and these calls assume pref_settings declares both keys as CheckBoxPreference;
		// a missing key yields null from findPreference.
		bindLoginPref.setOnPreferenceChangeListener(this);
		notifyWlanPref.setOnPreferenceChangeListener(this);
		bindLoginPref.setOnPreferenceClickListener(this);
		notifyWlanPref.setOnPreferenceClickListener(this);
		
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		
		if (key.equals("pref_apply_bind_login")) {

		}
		
		// Returning true lets the framework persist the new value for every key.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// Returning false leaves the click to the default checkbox toggle.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the notification reflects settings saved on this screen.
		notificationToggle.updateNotification();
		
		super.onDestroy();
	}

}
