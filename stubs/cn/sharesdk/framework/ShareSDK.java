// Stand-in for ShareSDK's entry point: hands out the QQ and Wechat platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void stopSDK(Context context) {
	}

	/** Needs initSDK first. */
	public static Platform getPlatform(String name) {
		return getPlatform(appContext, name);
	}

	/** Null for a platform this SDK does not have. */
	public static Platform getPlatform(Context context, String name) {
		if (QQ.NAME.equals(name))
			return new QQ(context);
		if (Wechat.NAME.equals(name))
			return new Wechat(context);
		return null;
	}
}
