// Stand-in for ShareSDK's Wechat (friends) platform.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void putUserInfo(HashMap<String, Object> res, String userId, String icon) {
		res.put("openid", userId);
		res.put("unionid", uuid("unionid/" + userId));
		res.put("headimgurl", icon);
	}
}
