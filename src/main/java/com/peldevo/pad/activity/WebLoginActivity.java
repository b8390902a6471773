/*
 * Runs a login page in a WebView for the sharing service picked by the section_type extra, and
 * watches its navigation for a redirect that carries the outcome. onCreate clears cookies and
 * picks the title and start URL from the same section type. It shows one progress dialog while
 * pages load. On the redirect, an error parameter closes the screen, and an access_token goes to
 * ShareResultTask. createShareChannel maps the section type to a share type. Cookies are cleared
 * again on pause, and a rightward swipe or the back button closes the screen.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;

public class WebLoginActivity extends BaseActivity implements View.OnClickListener {

	WebView webView;
	CookieManager cookieManager;
	Dialog progressDialog = null;
	SectionType sectionType;
	/**
	 * Cancelling the progress dialog stops and destroys the WebView before finishing, so the view
	 * is unusable afterwards.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			webView.stopLoading();
			webView.destroy();
			finish();
		}
		
	};

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_browser);

		sectionType = (SectionType) getIntent().getExtras().get("section_type");
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		// Starts each login without cookies from an earlier session.
		cookieManager.removeAllCookie();
		ScreenLayoutHelper.applyRightPanelLayout(this);
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				// A horizontal swipe to the right closes the page
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 != null && e2 != null) {
						// Despite its name, xoffset is the vertical distance; e.g. 200 px right
						// and 80 px down closes the screen, while 200 right and 250 down does not.
						int xoffset = (int) Math.abs((e1.getY() - e2.getY()));
						int swipeMinDistance = 150;
						int swipeRightDistance = (int) (e2.getX() - e1.getX());
						if (swipeRightDistance > swipeMinDistance && swipeRightDistance > xoffset) {
							onBackPressed();
						}
					}
					// Returns the default result, so the fling is never marked consumed.
					return super.onFling(e1, e2, velocityX, velocityY);
				}

			});
		}
		webView = (WebView) findViewById(R.id.browser);

		TextView titleTextView = (TextView) findViewById(R.id.top_banner_title);

		ImageView backButton = (ImageView) findViewById(R.id.left_button);
		backButton.setImageResource(R.drawable.btn_back);
		backButton.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		// Any other section type leaves the service name empty in the title.
		String sectionStr = "";
		switch (sectionType) {
		case DOUBAN:
			sectionStr = "豆瓣";
			break;
		case YOUDAO:
			sectionStr = "有道";
			break;
		case POCKET:
			sectionStr = "Pocket";
			break;
		case EVERNOTE_INTERNATIONAL:
			sectionStr = "Evernote International";
			break;
		case EVERNOTE:
			sectionStr = "印象笔记";
			break;
		}
		titleTextView.setText("登录" + sectionStr);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself.
				boolean handled = true;
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("mailto:") || url.startsWith("sms:")) {					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("http://api.reader.example/static/share/redirect_uri.php")) {
					dismissDialog(progressDialog);
					String error = ContentUtils.getQueryParam(url, "error");
					if (error != null) {
						// An error of "1" closes silently; any other value shows a failure toast
						// first.
						if ("1".equals(error)) {
							finish();
						} else {
							showToast("授权失败！");
							finish();
						}
					} else {
						String access_token = ContentUtils.getQueryParam(url, "access_token");
						if (access_token != null) {
							// The token is handed to ShareResultTask and the page is not loaded.
							TaskExecutor.execute(new ShareResultTask(WebLoginActivity.this), new String[] { access_token });
						} else {
							// A redirect with neither error nor token is loaded normally.
							handled = false;
						}
					}
				} else {
					handled = false;
				}
				return handled;
			}

			@Override
			public synchronized void onPageFinished(WebView view, String url) {
				dismissDialog(progressDialog);
				progressDialog = null;
			}

			@Override
			public synchronized void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (progressDialog == null) {
					progressDialog = showProgressDialog("正在处理...", cancelListener);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}
		});

		// Other section types leave the URL empty.
		String url = "";
		switch (sectionType) {
		case DOUBAN:
			url = "http://api.reader.example/static/share/douban/index.php";
			break;
		case YOUDAO:
			url = "http://api.reader.example/static/share/youdao/index.php";
			break;
		case POCKET:
			url = "http://api.reader.example/static/share/pocket/index.php";
			break;
		case EVERNOTE_INTERNATIONAL:
			url = "http://api.reader.example/static/share/evernote/index.php";
			break;
		case EVERNOTE:
			url = "http://api.reader.example/static/share/yinxiang/index.php";
			break;
		}
		webView.loadUrl(url);

	}

	// Share channel matching the section the user is logging in to
	static ShareChannel createShareChannel(WebLoginActivity activity) {
		// Section types outside the switch leave shareType at its default.
		ShareChannel channel = new ShareChannel();
		switch (activity.sectionType) {
		case DOUBAN:
			channel.shareType = ShareChannel.ShareType.DOUBAN_BROADCAST;
			break;
		case YOUDAO:
			channel.shareType = ShareChannel.ShareType.YOUDAO_NOTE;
			break;
		case POCKET:
			channel.shareType = ShareChannel.ShareType.POCKET;
			break;
		case EVERNOTE_INTERNATIONAL:
			channel.shareType = ShareChannel.ShareType.EVERNOTE_INTERNATIONAL;
			break;
		case EVERNOTE:
			channel.shareType = ShareChannel.ShareType.EVERNOTE;
			break;
		default:
			break;
		}
		return channel;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing on pause too keeps no login session once the screen is left.
		cookieManager.removeAllCookie();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// Views still receive the event, but only the detector's result is returned.
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view with this listener.
		finish();
	}
	
	@Override
	public final void applyTheme() {
		super.applyTheme();
		// Re-applies the themed back icon after the base theme has run.
		themeHelper.applyButtonTheme(this, R.id.left_button, R.drawable.btn_back);
	}

}
