/*
 * Hostname verifier whose verify method returns true for every host name and session.
 */
package com.pelsabex.android.sdk.database;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {
	@Override
	public final boolean verify(String s, SSLSession sslsession) {
		return true;
	}
}
