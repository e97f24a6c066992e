package cn.udesk.saas.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import cn.udesk.saas.sdk.UdeskSetting;

/**
 * Help centre: the mobile help-centre pages of the configured udesk domain.
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class UdeskHelperFragment extends UdeskWebViewFragment {
	// Runs after onCreateView, so the WebView exists here.
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WebView webview = getWebView();
		if (webview != null) {
			// The help-centre pages need JavaScript.
			webview.getSettings().setJavaScriptEnabled(true);

			StringBuilder urlBuilder = new StringBuilder();

			UdeskSetting us = UdeskSetting.getInstance();
			urlBuilder.append("https://");
			urlBuilder.append(us.getDomain());
			urlBuilder.append("/");
			urlBuilder.append("hc_mobile");

			webview.loadUrl(urlBuilder.toString());
		}
	}

	// The left button reads "close" (udesk_navi_close): it closes the help centre, while the back
	// key goes back through the pages first.
	@Override
	public boolean onLeftClicked() {
		Activity activity = getActivity();
		if (activity == null) {
			return false;
		}
		activity.finish();
		return true;
	}
}
