/*
 * Supplies Tencent Weibo's OAuth 2 authorization-code settings: the authorize URL, the token
 * endpoint fetched with POST and a standard OAuth 2 token extractor.
 */
package com.peldevo.pad.social;

import oauth.core.builder.api.OAuth2Api;
import oauth.core.extractors.AccessTokenExtractor;
import oauth.core.extractors.OAuth2TokenExtractor;
import oauth.core.model.HttpMethod;
import oauth.core.model.OAuthConfig;
import oauth.core.utils.UrlEncoder;

public class TencentOAuthConfig extends OAuth2Api {

	@Override
	public final String getAccessTokenEndpoint() {
		return "https://open.t.qq.com/cgi-bin/oauth2/access_token";
	}

	@Override
	public final String getAuthorizationUrl(OAuthConfig configureData) {
		// No scope parameter is sent. Only redirect_uri is URL-encoded.
		return String.format(
				"https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=%s&response_type=code&redirect_uri=%s",
				configureData.clientId, UrlEncoder.encode(configureData.redirectUri));
	}

	@Override
	public final AccessTokenExtractor getAccessTokenExtractor() {
		return new OAuth2TokenExtractor();
	}

	@Override
	public final HttpMethod getAccessTokenMethod() {
		// The token request is sent as POST, not with the method the base class would choose.
		return HttpMethod.POST;
	}

}
