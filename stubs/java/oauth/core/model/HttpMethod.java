// Stand-in for oauth.core (a renamed Scribe-java fork): HttpMethod.
package oauth.core.model;

public enum HttpMethod {
	GET, POST
}
