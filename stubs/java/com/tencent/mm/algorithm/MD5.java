// Stand-in for the WeChat Android SDK's com.tencent.mm.algorithm.MD5: the MD5 digest as lower-case hex.
package com.tencent.mm.algorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

	private MD5() {
	}

	/** MD5 of the bytes as 32 lower-case hex digits, or null when MD5 is unavailable. */
	public static String getMessageDigest(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
