package com.pelsabex.android.sdk.network;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as lower-case hex, used for the appAuth checksum.
 */
public final class HashUtil {

	public static String hash(String text) throws NoSuchAlgorithmException {
		byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops negative bytes from sign-extending, so each byte prints as
			// exactly two hex digits, e.g. -1 as ff.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
