// Stand-in for oauth.core (a renamed Scribe-java fork): OAuthConfig = the app's client id, redirect URI
// and scope for one provider.
package oauth.core.model;

public class OAuthConfig {

	public final String clientId;
	public final String redirectUri;
	public final String scope;

	public OAuthConfig(String clientId, String redirectUri, String scope) {
		this.clientId = clientId;
		this.redirectUri = redirectUri;
		this.scope = scope;
	}

	public boolean hasScope() {
		return scope != null && scope.length() > 0;
	}
}
