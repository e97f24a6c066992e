package com.pelsabex.android.sdk.database;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	@Override
	public final void checkClientTrusted(X509Certificate[] cert, String chookAuthType) {
		;
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] cert, String chookAuthType) {
		;
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		// Returns null instead of an empty array.
		return null;
	}
}
