/*
 * Supplies Renren's OAuth 2 authorization-code settings: the authorize URL, the token endpoint and
 * a standard OAuth 2 token extractor.
 */
package com.peldevo.pad.social;

import oauth.core.builder.api.OAuth2Api;
import oauth.core.extractors.AccessTokenExtractor;
import oauth.core.extractors.OAuth2TokenExtractor;
import oauth.core.model.OAuthConfig;
import oauth.core.utils.UrlEncoder;

public class RenrenOAuthConfig extends OAuth2Api {

	@Override
	public final String getAccessTokenEndpoint() {
		return "https://graph.renren.com/oauth/token?grant_type=authorization_code";
	}

	@Override
	public final String getAuthorizationUrl(OAuthConfig configureData) {
		// client_id goes in unencoded, while redirect_uri and scope are URL-encoded. Scope is
		// always appended, with no hasScope check.
		return String.format(
				"https://graph.renren.com/oauth/authorize?client_id=%s&redirect_uri=%s&response_type=code&scope=%s",
				configureData.clientId, UrlEncoder.encode(configureData.redirectUri),
				UrlEncoder.encode(configureData.scope));
	}

	@Override
	public final AccessTokenExtractor getAccessTokenExtractor() {
		return new OAuth2TokenExtractor();
	}

}
