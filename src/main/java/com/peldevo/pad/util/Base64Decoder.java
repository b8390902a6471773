/*
 * Decodes Base64 text by shifting each 6-bit value into an accumulator and writing a byte whenever
 * eight or more bits are waiting. Example: "QQ==" gives the values 16 and 16, which make 12 bits.
 * That writes one byte, 65, with 4 bits left over, and the result is true.
 */
package com.peldevo.pad.util;

/**
 * Base64 decoder for Base64Util: takes the standard and the URL-safe alphabet, skips line breaks and
 * blanks, stops at "=" padding; writes into the buffer given to the constructor from pos on.
 */
final class Base64Decoder extends Base64Coder {

	Base64Decoder(byte[] output) {
		buffer = output;
	}

	/** @return false if the input holds a character outside the alphabet or a dangling 6-bit tail */
	public boolean process(byte[] input, int len) {
		int acc = 0;
		int bits = 0;
		boolean padded = false;
		for (int i = 0; i < len; i++) {
			int c = input[i];
			if (c == '\r' || c == '\n' || c == ' ' || c == '\t') {
				continue;
			}
			if (c == '=') {
				padded = true;
				continue;
			}
			int d = c >= 'A' && c <= 'Z' ? c - 'A' : c >= 'a' && c <= 'z' ? c - 'a' + 26
					: c >= '0' && c <= '9' ? c - '0' + 52 : c == '+' || c == '-' ? 62
					: c == '/' || c == '_' ? 63 : -1;
			// Once "=" has been seen, any later alphabet character makes the input fail, while
			// trailing blanks and more "=" still pass.
			if (d < 0 || padded) {
				return false;
			}
			acc = acc << 6 | d;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				buffer[pos++] = (byte) (acc >> bits);
				// Only the leftover low bits are kept, so bits cycles through 0, 6, 4 and 2, and
				// acc never grows past 12 bits.
				acc &= (1 << bits) - 1;
			}
		}
		return bits < 6;
	}
}
