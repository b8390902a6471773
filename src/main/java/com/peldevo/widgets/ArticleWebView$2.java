package com.peldevo.widgets;

final class ArticleWebView$2 implements Runnable {
	final ArticleWebView webView;
	private final float offset;

	ArticleWebView$2(ArticleWebView view, float offset) {
	   webView = view;
	   this.offset = offset;
	}

	   @Override
	   public final void run() {
	      if(System.currentTimeMillis()-webView.loadStartTime>1200) {
	          return;
	      }
	      webView.setOffset(offset);
	   }

}
