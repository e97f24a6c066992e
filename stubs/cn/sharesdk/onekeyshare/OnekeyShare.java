// Stand-in for ShareSDK's OnekeyShare: shares to Wechat and reports it to the callback.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {
	/** What was shared, in order (title, text, titleUrl, site), as the platform received it. */
	public static final List<HashMap<String, Object>> shared = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** No platform picker here: the share goes to Wechat and completes on the main looper. */
	public void show(Context context) {
		final Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				shared.add(params);
				if (callback != null)
					callback.onComplete(platform, Platform.ACTION_SHARE, params);
			}
		});
	}
}
