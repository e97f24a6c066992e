/*
 * Contract for a portal login implementation. login takes credentials, a wlanAcip value and
 * optional extras, and returns an int status: CODE_SUCCESS or one of the negative codes below.
 * logout takes a URL, and the getters expose host, op code and reason, extra info and logout URL.
 */
package com.pelsabex.android.sdk.i;

public interface WlanProtocol {
	int CODE_SUCCESS = 0;
	
	int CODE_ERROR = -99;
	
	int CODE_ROOTED = -100;
	
	int CODE_EXCEPTION = -98;
	
	int CODE_UNKNOWN = -96;
	
	int CODE_EXCEPTION_FINAL = -97;
	
	int login(String username, String password, String wlanAcip,
			String... extras);
	
	boolean logout(String url);
	
	String getWlanHost();
	
	String getOpcode();
	
	String getOpReason();
	
	String getExtraInfo();

	String getLogoutUrl();
}
