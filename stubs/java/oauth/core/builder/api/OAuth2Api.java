// Stand-in for oauth.core (a renamed Scribe-java fork): OAuth2Api = the endpoints of one OAuth 2 provider.
package oauth.core.builder.api;

import oauth.core.extractors.AccessTokenExtractor;
import oauth.core.extractors.OAuth2TokenExtractor;
import oauth.core.model.HttpMethod;
import oauth.core.model.OAuthConfig;

public abstract class OAuth2Api {

	/** URL the authorization code is exchanged at. */
	public abstract String getAccessTokenEndpoint();

	/** URL the user signs in at. */
	public abstract String getAuthorizationUrl(OAuthConfig config);

	/** Reads the token out of the token endpoint's answer. */
	public AccessTokenExtractor getAccessTokenExtractor() {
		return new OAuth2TokenExtractor();
	}

	/** Method of the token request; GET unless the provider wants POST. */
	public HttpMethod getAccessTokenMethod() {
		return HttpMethod.GET;
	}
}
