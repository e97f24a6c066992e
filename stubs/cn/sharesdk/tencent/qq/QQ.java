// Stand-in for ShareSDK's QQ platform.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void putUserInfo(HashMap<String, Object> res, String userId, String icon) {
		res.put("figureurl_qq_2", icon);
	}
}
