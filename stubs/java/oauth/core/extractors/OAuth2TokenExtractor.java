// Stand-in for oauth.core (a renamed Scribe-java fork): OAuth2TokenExtractor reads "access_token" from a
// form-encoded (access_token=...&...) or JSON ({"access_token":"..."}) answer.
package oauth.core.extractors;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.core.utils.UrlEncoder;

public class OAuth2TokenExtractor implements AccessTokenExtractor {

	private static final Pattern TOKEN = Pattern.compile("\"?access_token\"?\\s*[=:]\\s*\"?([^&\"\\s,}]+)");

	@Override
	public String extract(String response) {
		Matcher m = TOKEN.matcher(response == null ? "" : response);
		return m.find() ? UrlEncoder.decode(m.group(1)) : null;
	}
}
