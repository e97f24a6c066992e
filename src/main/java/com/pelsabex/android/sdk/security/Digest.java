package com.pelsabex.android.sdk.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest over the request envelope; callers Base64 the result as the signature.
 */
public final class Digest {
	private final MessageDigest md;

	private Digest(MessageDigest md) {
		this.md = md;
	}

	public static Digest createInstance() {
		try {
			return new Digest(MessageDigest.getInstance("SHA-1"));
		} catch (NoSuchAlgorithmException e) {
			throw new DigestInstanceException(e);
		}
	}

	/**
	 * Input accumulates; hash() returns the digest of everything given since creation or the last
	 * hash, then resets.
	 */
	public void input(byte[] data) {
		md.update(data);
	}

	public byte[] hash() {
		return md.digest();
	}
}
