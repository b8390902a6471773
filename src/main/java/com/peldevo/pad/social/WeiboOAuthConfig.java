/*
 * Supplies Sina Weibo's OAuth 2 authorization-code settings: the authorize URL, the token endpoint
 * fetched with POST and a standard OAuth 2 token extractor.
 */
package com.peldevo.pad.social;

import oauth.core.builder.api.OAuth2Api;
import oauth.core.extractors.AccessTokenExtractor;
import oauth.core.extractors.OAuth2TokenExtractor;
import oauth.core.model.HttpMethod;
import oauth.core.model.OAuthConfig;
import oauth.core.utils.UrlEncoder;

public class WeiboOAuthConfig extends OAuth2Api {

	@Override
	public final String getAccessTokenEndpoint() {
		return "https://api.weibo.com/oauth2/access_token?grant_type=authorization_code";
	}

	@Override
	public final String getAuthorizationUrl(OAuthConfig configureData) {
		// Both forms ask for the mobile display and send state=android. The encoded scope is
		// appended only when hasScope is true, so a config without one never passes a scope to the
		// encoder.
		if (configureData.hasScope()) {
			return String
					.format("https://api.weibo.com/oauth2/authorize?display=mobile&client_id=%s&redirect_uri=%s&response_type=code&with_offical_account=1&state=android&scope=%s",
							configureData.clientId, UrlEncoder.encode(configureData.redirectUri),
							UrlEncoder.encode(configureData.scope));
		} else {
			return String
					.format("https://api.weibo.com/oauth2/authorize?display=mobile&client_id=%s&redirect_uri=%s&response_type=code&with_offical_account=1&state=android",
							configureData.clientId, UrlEncoder.encode(configureData.redirectUri));
		}
	}

	@Override
	public final AccessTokenExtractor getAccessTokenExtractor() {
		return new OAuth2TokenExtractor();
	}

	@Override
	public final HttpMethod getAccessTokenMethod() {
		// The token request is sent as POST, with the grant type already in the endpoint's query
		// string.
		return HttpMethod.POST;
	}

}
