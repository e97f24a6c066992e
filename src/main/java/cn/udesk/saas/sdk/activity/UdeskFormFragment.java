/*
 * Shows the submit_a_request page under hc_mobile, loaded over HTTPS from the configured domain,
 * in the inherited WebView. JavaScript is enabled and a JsUdesk object is exposed to the page as
 * js_udesk. Each time a page finishes loading, a ticketCallBack function is injected that passes
 * its argument to js_udesk.handleResult.
 */
package cn.udesk.saas.sdk.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import cn.udesk.saas.sdk.UdeskSetting;

@SuppressLint({"NewApi", "JavascriptInterface", "SetJavaScriptEnabled"})
public class UdeskFormFragment extends UdeskWebViewFragment {
	// Defines the page's ticket callback so results reach the js_udesk bridge
	@Override
	public void onPageFinished(WebView webView, String url) {
		// The inherited WebView can be null, so both methods check it before use.
		WebView formView = getWebView();
		if (formView != null)
			if (Build.VERSION.SDK_INT < 19)
				formView.loadUrl("javascript:function ticketCallBack( result){window.js_udesk.handleResult(result);};");
			else
				formView.evaluateJavascript("javascript:function ticketCallBack( result){window.js_udesk.handleResult(result);};", null);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WebView webview = getWebView();
		if (webview != null) {
			// Both the injected callback and the js_udesk bridge need JavaScript turned on.
			webview.getSettings().setJavaScriptEnabled(true);

			JsUdesk jsUdesk = new JsUdesk(getActivity());
			webview.addJavascriptInterface(jsUdesk, "js_udesk");

			StringBuilder urlBuilder = new StringBuilder();

			UdeskSetting us = UdeskSetting.getInstance();
			urlBuilder.append("https://");
			urlBuilder.append(us.getDomain());
			urlBuilder.append("/");
			urlBuilder.append("hc_mobile");
			urlBuilder.append("/");
			urlBuilder.append("submit_a_request");

			webview.loadUrl(urlBuilder.toString());
		}
	}
}
