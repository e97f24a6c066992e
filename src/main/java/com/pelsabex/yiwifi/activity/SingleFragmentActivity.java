package com.pelsabex.yiwifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.pelsabex.yiwifi.R;

/**
 * Base of the screens that show one fragment: subclasses supply it through createFragment.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

	/**
	 * Called only when the container is empty, so no new fragment is built after a restart.
	 */
	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		// After a restart the manager already holds the fragment.
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.fragementContainer) == null) {
			fm.beginTransaction().add(R.id.fragementContainer, createFragment()).commit();
		}
	}
}
