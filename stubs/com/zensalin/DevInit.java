// Stand-in for the DevInit offer-wall SDK: no ad service here, so each call does nothing.
package com.zensalin;

import android.content.Context;

public class DevInit {

	public static void initGoogleContext(Context context, String appId) {
	}

	public static void setCurrentUserID(Context context, String userId) {
	}

	public static void showOffers(Context context) {
	}
}
