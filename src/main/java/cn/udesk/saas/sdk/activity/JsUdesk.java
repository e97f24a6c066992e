package cn.udesk.saas.sdk.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * The "js_udesk" bridge of the form page: the page's ticketCallBack hands the submit result to
 * handleResult, which shows it and closes the form.
 */
public class JsUdesk {
	private Activity mActivity;

	public JsUdesk(Activity activity) {
		mActivity = activity;
	}

	// Called by the page on a WebView thread, so the UI work is posted to the activity.
	@JavascriptInterface
	public void handleResult(final String result) {
		final Activity activity = mActivity;
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty or null result closes the form without a message.
				if (!TextUtils.isEmpty(result)) {
					Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
				}
				activity.finish();
			}
		});
	}
}
