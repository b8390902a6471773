package com.peldevo.pad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyou.sharesdk.token.TencentTokenStore;
import com.peldevo.pad.R;
import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.social.RenrenOAuthConfig;
import com.peldevo.pad.social.TencentOAuthConfig;
import com.peldevo.pad.social.WeiboOAuthConfig;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.core.builder.api.OAuth2Api;
import oauth.core.model.HttpMethod;
import oauth.core.model.OAuthConfig;

/**
 * OAuth 2 sign-in page for Sina, Tencent Weibo (QQ) and Renren. Extra "value" is the section type,
 * "LoginXGByOtherSNS" makes the token a login of the own account (syncChannels) instead of adding
 * an account section. A QQ sign-in of that kind stores the token for the share SDK and returns
 * result code 10038.
 */
public class OAuthActivity extends BaseActivity {

	SectionType sectionType;
	String requestToken;
	OAuthClient authClient;
	WebView webView;
	private boolean loginBySns;
	private boolean redirected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_browser);
		sectionType = SectionType.getSectionType(getIntent().getIntExtra("value", 0));
		loginBySns = getIntent().getBooleanExtra("LoginXGByOtherSNS", false);
		authClient = OAuthClient.create(sectionType);
		if (authClient == null) {
			finish();
			return;
		}
		setBannerText(sectionType.getName());
		setLeftButton(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.browser);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleRedirect(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!handleRedirect(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		OAuthAuthorizeTask task = new OAuthAuthorizeTask(this);
		task.dialog = showProgressDialog("\u52A0\u8F7D\u4E2D...", null);
		task.execute(new String[0]);
	}

	/**
	 * The provider's redirect carries the authorization code (or an error); it is handled once.
	 */
	final boolean handleRedirect(String url) {
		if (url == null || !url.startsWith(authClient.config.redirectUri)) {
			return false;
		}
		if (redirected) {
			return true;
		}
		redirected = true;
		webView.stopLoading();
		String code = Uri.parse(url).getQueryParameter("code");
		if (code == null) {
			showToast("\u6388\u6743\u5931\u8D25\uFF01");
			finish();
		} else if (loginBySns && sectionType == SectionType.QQ) {
			new AsyncTask<String, Object, String[]>() {
				@Override
				protected String[] doInBackground(String... codes) {
					return fetchTokenAndSecret(OAuthActivity.this, codes[0]);
				}

				@Override
				protected void onPostExecute(String[] tokens) {
					if (tokens == null) {
						showToast(R.string.signin_failed);
					} else {
						TencentTokenStore.saveToken(getApplicationContext(), tokens[0], tokens[1]);
						setResult(10038);
					}
					finish();
				}
			}.execute(code);
		} else if (loginBySns) {
			new OAuthTokenTask(this).execute(new String[] { code });
		} else {
			new OAuthLoginTask(this, code).execute(new String[0]);
		}
		return true;
	}

	/**
	 * Exchanges the authorization code for {access token, openid}; the openid (Tencent Weibo) is
	 * null where the provider sends none. Null when the exchange fails. Runs off the UI thread.
	 */
	static String[] fetchTokenAndSecret(OAuthActivity activity, String code) {
		try {
			String response = activity.authClient.exchange(code);
			String token = activity.authClient.api.getAccessTokenExtractor().extract(response);
			if (token == null) {
				return null;
			}
			Matcher m = Pattern.compile("openid=([^&\\s]+)").matcher(response);
			return new String[] { token, m.find() ? m.group(1) : null };
		} catch (BaseException e) {
			return null;
		}
	}

	/**
	 * Returns the new account section to the caller (section_id, section_type_value) and closes.
	 */
	static void onAccountAdded(OAuthActivity activity, Section section) {
		ActivityNavigator.returnSectionResult(activity, section.getId(), section.getSectionType().value);
	}

	/**
	 * Asks once per account whether to follow the official account, then returns the section.
	 */
	final void showFollowDialog(final Section section) {
		ConfigPrefs.putConfigBoolean("accountFollow_" + section.getId(), true, this);
		new AlertDialog.Builder(this).setTitle("\u6B22\u8FCE\u5173\u6CE8\u9752\u6728\u5B98\u65B9\u5FAE\u535A")
				.setMessage("\u662F\u5426\u5173\u6CE8\u9752\u6728\uFF1F")
				.setPositiveButton("\u786E\u5B9A", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AccountApi.followSection(section.getId(), section.getSectionType().value);
						onAccountAdded(OAuthActivity.this, section);
					}
				}).setNegativeButton("\u53D6\u6D88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onAccountAdded(OAuthActivity.this, section);
					}
				}).show();
	}

	/**
	 * OAuth 2 client for one provider: getRequestToken() is the request token (none in OAuth 2),
	 * getAuthorizationUrl() the authorization page.
	 */
	static final class OAuthClient {
		final OAuth2Api api;
		final OAuthConfig config;
		private final String secret;

		private OAuthClient(OAuth2Api api, String clientId, String secret, String redirectUri, String scope) {
			this.api = api;
			this.config = new OAuthConfig(clientId, redirectUri, scope);
			this.secret = secret;
		}

		static OAuthClient create(SectionType type) {
			if (type == SectionType.SINA) {
				return new OAuthClient(new WeiboOAuthConfig(), "YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET",
						"http://api.example/static/sina/callback.php", null);
			} else if (type == SectionType.QQ) {
				return new OAuthClient(new TencentOAuthConfig(), "YOUR_QQ_APP_KEY", "YOUR_QQ_APP_SECRET",
						"http://api.example/static/qq/callback.php", null);
			} else if (type == SectionType.RENREN) {
				return new OAuthClient(new RenrenOAuthConfig(), "YOUR_RENREN_APP_KEY", "YOUR_RENREN_APP_SECRET",
						"http://api.example/static/renren/callback.php", "publish_share status_update");
			}
			return null;
		}

		final String getRequestToken() {
			return null;
		}

		final String getAuthorizationUrl() {
			return api.getAuthorizationUrl(config);
		}

		/** The token endpoint's raw answer for the code. */
		final String exchange(String code) throws BaseException {
			String endpoint = api.getAccessTokenEndpoint();
			Map<String, String> params = new HashMap<String, String>();
			params.put("grant_type", "authorization_code");
			params.put("client_id", config.clientId);
			params.put("client_secret", secret);
			params.put("code", code);
			params.put("redirect_uri", config.redirectUri);
			String url = endpoint.indexOf('?') < 0 ? endpoint + "?" : endpoint;
			if (api.getAccessTokenMethod() == HttpMethod.POST) {
				return HttpUtil.httpPost(url, params);
			}
			StringBuilder query = new StringBuilder(url);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				query.append('&').append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
			}
			return HttpUtil.httpGet(query.toString());
		}
	}
}
