/*
 * Public entry point for Base64. decode sizes a buffer from the input length, lets Base64Decoder
 * fill it and trims the result. encode works out the exact output length from the encoder's flags
 * before Base64Encoder fills a buffer of that size. Both return new arrays, and encodeToString
 * turns encode's bytes into an ASCII string.
 */
package com.peldevo.pad.util;

import java.io.UnsupportedEncodingException;

public class Base64Util {
	
	/**
     * Base64-decode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param str base64-encoded input data
     */
    public static byte[] decode(String str) {
    	// Uses the platform default charset; Base64 text is plain ASCII.
    	byte[] input = str.getBytes();
        int len = input.length;
    	// 3/4 of the input length is the most the decoder can produce. Padding shortens the
    	// output, so the result is trimmed below.
    	Base64Decoder decoder = new Base64Decoder(new byte[len*3/4]);
        if (!decoder.process(input, len)) {
            // Characters outside both alphabets, data after "=", and a lone trailing character all
            // end up here.
            throw new IllegalArgumentException("bad base-64");
        }
        // The buffer itself is returned only when it was filled exactly. Example: "QQ==" writes 1
        // of its 3 bytes, so it takes the copy below.
        if (decoder.pos == decoder.buffer.length) {
            return decoder.buffer;
        }
        byte[] temp = new byte[decoder.pos];
        System.arraycopy(decoder.buffer, 0, temp, 0, decoder.pos);
        return temp;
    }
    
    
    /**
     * Base64-encode the given data into a newly allocated String.
     *
     * @param input bytes to encode
     *
     * @throws NullPointerException if {@code input} is null
     */
    public static String encodeToString(byte[] input) {
        try {
            return new String(encode(input), "US-ASCII"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // Unreachable in practice, because every Java platform must support US-ASCII.
            throw new AssertionError(e);
        }
    }




    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input bytes to encode
     *
     * @throws NullPointerException if {@code input} is null
     */
    public static byte[] encode(byte[] input) {
        Base64Encoder encoder = new Base64Encoder();
        int len = input.length;
        // Example: 5 bytes give 4 chars for one full group, plus 4 with padding (8 in all) or 3
        // without (7 in all).
        int base64Len = len / 3 * 4;
        
        if (encoder.doPadding) {
            if (len % 3 > 0) {
                base64Len += 4; // Account for the = or == padding
            }
        } else {
            switch (len % 3) {
                case 1: base64Len += 2; break;
                case 2: base64Len += 3; break;
                default: break;
            }
        }
        
        
        
        if (encoder.doNewline && len > 0) {
            // One line ending per 57 input bytes (76 output chars). Example: 100 bytes give 2 line
            // endings, which take 2 or 4 bytes.
            int lines = (len - 1) / 57 + 1;
            base64Len += lines * (encoder.doCr ? 2 : 1);
        }
        
        
        
        
        
        // The size must be exact, because process writes with pos++ and the buffer is returned as
        // it is. A smaller size would throw ArrayIndexOutOfBoundsException inside process.
        encoder.buffer = new byte[base64Len];
        encoder.process(input, len);
        // Checks that the size worked out above matches the bytes actually written.
        assert encoder.pos == encoder.buffer.length;
        return encoder.buffer;
    }
    
    
    
    private Base64Util() {
    }

}
