/*
 * Opens the helper screen: it names UdeskHelperFragment in the intent, fills in default title and
 * back-button text only where the caller gave none, and then calls the parent's onCreate, which
 * reads these extras.
 */
package cn.udesk.saas.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import cn.udesk.saas.sdk.ResIdLoader;

public class UDHelperActivity extends UdeskMainActivity {
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();

		i.putExtra("tag_fragment_name", UdeskHelperFragment.class.getName());
		i.putExtra("tag_data", i.getBundleExtra("tag_data"));

		ResIdLoader resIdLoader = ResIdLoader.getResIdLoaderInstance(this);
		// A title already supplied by the caller is kept.
		if (!i.hasExtra("tag_navi_center_title")) {
			i.putExtra("tag_navi_center_title", 
					getString(resIdLoader.getResStringID("udesk_navi_helper_title_main")));
		}
		if (!i.hasExtra("tag_navi_back_text")) {
			i.putExtra("tag_navi_back_text", 
					getString(resIdLoader.getResStringID("udesk_navi_close")));
		}
		
		super.onCreate(savedInstanceState);
	}
}
