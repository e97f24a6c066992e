package com.pelsabex.android.sdk.security;

/**
 * Thrown by Digest.createInstance when the digest algorithm is not available.
 */
public class DigestInstanceException extends RuntimeException {

	/**
	 * This is unchecked, so createInstance callers need no try block; the cause keeps the original
	 * exception.
	 */
	public DigestInstanceException(Throwable cause) {
		super(cause);
	}
}
