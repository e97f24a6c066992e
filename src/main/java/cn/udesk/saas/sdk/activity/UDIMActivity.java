/*
 * Opens the chat screen by putting UdeskIMFragment's name in the intent before calling the
 * parent's onCreate. If the caller gave no title, the online chat title is used.
 */
package cn.udesk.saas.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import cn.udesk.saas.sdk.ResIdLoader;

public class UDIMActivity extends UdeskMainActivity {
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();

		i.putExtra("tag_fragment_name", UdeskIMFragment.class.getName());

		ResIdLoader resIdLoader = ResIdLoader.getResIdLoaderInstance(this);
		// The default title is added only when the caller supplied none.
		if (!i.hasExtra("tag_navi_center_title")) {
			i.putExtra("tag_navi_center_title", 
					getString(resIdLoader.getResStringID("udesk_navi_im_title_online")));
		}
		super.onCreate(savedInstanceState);
	}
}
