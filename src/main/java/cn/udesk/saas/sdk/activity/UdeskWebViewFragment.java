package cn.udesk.saas.sdk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A fragment that is one WebView; links open inside it (it has a WebViewClient), and back goes
 * back in its history first.
 */
@SuppressLint("NewApi")
public class UdeskWebViewFragment extends UdeskMainFragment {
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Made in code, so the fragment needs no layout of its own.
		mWebView = new WebView(getActivity());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The default handling runs first, then the subclass hook.
				super.onPageFinished(view, url);
				UdeskWebViewFragment.this.onPageFinished(view, url);
			}
		});
		return mWebView;
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * Called when a page has loaded; subclasses hook the page here.
	 */
	public void onPageFinished(WebView webView, String url) {
	}

	@Override
	public boolean onBackPressed() {
		// False when there is no history, so the caller handles back itself.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
}
