// Stand-in for oauth.core (a renamed Scribe-java fork): UrlEncoder = OAuth percent-encoding (UTF-8;
// space as %20, '*' as %2A, '~' kept).
package oauth.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class UrlEncoder {

	private UrlEncoder() {
	}

	public static String encode(String plain) {
		try {
			return URLEncoder.encode(plain, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String encoded) {
		try {
			return URLDecoder.decode(encoded, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
