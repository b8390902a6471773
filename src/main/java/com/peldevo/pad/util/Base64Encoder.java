/*
 * Encodes input three bytes at a time. The bytes are packed into a 24-bit value and split into
 * four 6-bit indexes into ALPHABET. A short final group of n bytes writes n + 1 characters and
 * then "=" for the rest. Example: the single byte 0x41 gives v = 0x410000, indexes 16 and 16, and
 * "QQ==".
 */
package com.peldevo.pad.util;

/**
 * Base64 encoder for Base64Util: standard alphabet, "=" padding, no line breaks. The caller sizes
 * buffer from the flags below; process writes from pos on.
 */
final class Base64Encoder extends Base64Coder {
	private static final byte[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	public final boolean doPadding = true;
	public final boolean doNewline = false;
	public final boolean doCr = false;

	public boolean process(byte[] input, int len) {
		for (int i = 0; i < len; i += 3) {
			int n = Math.min(3, len - i);
			int v = (input[i] & 0xff) << 16 | (n > 1 ? (input[i + 1] & 0xff) << 8 : 0)
					| (n > 2 ? input[i + 2] & 0xff : 0);
			for (int k = 0; k < 4; k++) {
				if (k <= n) {
					buffer[pos++] = ALPHABET[(v >> (18 - 6 * k)) & 63];
				} else if (doPadding) {
					buffer[pos++] = '=';
				}
			}
			// one line ending per 57 input bytes (76 chars) and after the last group
			if (doNewline && ((i / 3 + 1) % 19 == 0 || i + 3 >= len)) {
				if (doCr) {
					buffer[pos++] = '\r';
				}
				buffer[pos++] = '\n';
			}
		}
		return true;
	}
}
