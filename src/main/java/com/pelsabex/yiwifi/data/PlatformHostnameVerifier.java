package com.pelsabex.yiwifi.data;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks host names as the platform does. The platform's verifier is taken when this class is
 * loaded, before HttpUtils makes an instance of it the process default.
 */
class PlatformHostnameVerifier implements HostnameVerifier
{
	/**
	 * Captured once at class load, so later changes to the default verifier never reach this
	 * field.
	 */
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session)
	{
		return platformVerifier.verify(hostname, session);
	}
}
