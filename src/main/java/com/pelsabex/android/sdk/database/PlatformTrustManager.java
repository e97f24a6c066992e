/*
 * Delegates every X509TrustManager call to one trust manager built once in the constructor, so
 * each check passes or throws exactly as that delegate decides.
 */
package com.pelsabex.android.sdk.database;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates with the platform's default trust manager, over the system's trusted CAs.
 */
final class PlatformTrustManager implements X509TrustManager {
	private final X509TrustManager platform;

	PlatformTrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		// Initialising with a null KeyStore loads the system trust store. The first manager is
		// taken and cast, which throws ClassCastException if it is not X509.
		platform = (X509TrustManager) factory.getTrustManagers()[0];
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		platform.checkClientTrusted(cert, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		platform.checkServerTrusted(cert, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}
