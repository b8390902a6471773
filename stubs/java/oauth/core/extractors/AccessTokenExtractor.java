// Stand-in for oauth.core (a renamed Scribe-java fork): AccessTokenExtractor.
package oauth.core.extractors;

public interface AccessTokenExtractor {

	/** The access token in the token endpoint's answer, or null when it holds none. */
	String extract(String response);
}
