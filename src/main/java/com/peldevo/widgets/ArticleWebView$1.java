package com.peldevo.widgets;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ActivityNavigator;

final class ArticleWebView$1 extends WebViewClient {
	final ArticleWebView webView;

	ArticleWebView$1(ArticleWebView view) {
	   webView = view;
	}

	   @Override
	   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
          if (webView.redirecting) {
              return super.shouldOverrideUrlLoading(view, url);
          }
          if (url.startsWith("http://") || url.startsWith("https://")
                  || url.startsWith("file://")) {
              FlurryHelper.logEventResourceParam(R.string.event_detail_group,
                      R.string.event_detail_item,
                      R.string.event_detail_original_article);
              boolean defaultBrower = ConfigPrefs.getConfigFlag(
                      "default_brower", webView.getContext());
              if (url.startsWith("http://3g.feedreader.example/feedback")) {
                  defaultBrower = true;
              }
              ActivityNavigator.openLink(url, webView.item.getArticleTitle(),
                  defaultBrower, webView.getContext());
              return true;
          }
          return false;
	   }

}
