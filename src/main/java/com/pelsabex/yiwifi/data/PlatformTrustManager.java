/*
 * Passes every certificate check and the accepted-issuer list to the platform's default X.509
 * trust manager, so the TLS context built in HttpUtils verifies server chains against the system's
 * trusted roots.
 */
package com.pelsabex.yiwifi.data;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates as the platform does: each call goes to the platform's default trust manager.
 */
class PlatformTrustManager implements X509TrustManager
{
	/**
	 * Built once per instance, so construction throws IllegalStateException if the platform
	 * manager cannot be obtained.
	 */
	private final X509TrustManager platformManager = platformManager();

	private static X509TrustManager platformManager()
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trust store, and the
			// first manager it returns is cast to X509TrustManager.
			factory.init((KeyStore) null);
			return (X509TrustManager) factory.getTrustManagers()[0];
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		platformManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		platformManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return platformManager.getAcceptedIssuers();
	}
}
