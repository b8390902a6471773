/*
 * Shows one web page in an in-app WebView, taking its address and starting title from the
 * launching intent's "url" and "title" extras. onCreate sets up the view, then the WebViewClient
 * and WebChromeClient callbacks drive the header. A page start hides the refresh button and shows
 * both progress bars, progress updates fill the horizontal bar, and a finished page or an SSL
 * error brings the refresh button back. Downloads are handed to an ACTION_VIEW intent and close
 * this screen. Back, the back button, an enabled double tap and a page's window-close request all
 * end in onMenuTouch, which blanks the page before finishing.
 */
package com.peldevo.pad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage.QuotaUpdater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.TaskExecutor;

public class ItemBrowserActivity extends BaseActivity implements View.OnClickListener {
  ProgressBar webviewProgress;
  ProgressBar webLoadProgress;

  WebView webView;
  TextView titleView;
  ImageButton refreshButton;

  private String url;
  private String title;
  private GestureDetector gestureDetector;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // Either extra may be null, and onReceivedTitle later replaces this title with the one the
    // page reports.
    url = intent.getStringExtra("url");
    title = intent.getStringExtra("title");

    // This is created before any view exists because dispatchTouchEvent uses it on every touch.
    gestureDetector = new GestureDetector(this, gestureListener);
    setContentView(R.layout.item_browser);

    titleView = (TextView) findViewById(R.id.item_title);
    webView = (WebView) findViewById(R.id.item_browser);
    webviewProgress = (ProgressBar) findViewById(R.id.item_webview_progress);
    refreshButton = (ImageButton) findViewById(R.id.item_refresh);
    webLoadProgress = (ProgressBar) findViewById(R.id.webload_progress);

    findViewById(R.id.external_brower).setOnClickListener(this);

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    // With LOAD_NO_CACHE, every load goes to the network, including reloads from the refresh
    // button.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    
    webView.setDownloadListener(new DownloadListener() {
      
      @Override
      public void onDownloadStart(final String url, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {
        // When NetworkUtil.isWifiConnected() returns true, the download starts without asking;
        // otherwise the user must confirm first. Both branches log the same analytics event, hand
        // the URL to an ACTION_VIEW intent and then finish this activity.
        if (NetworkUtil.isWifiConnected()) {
          FlurryHelper.logEventResourceParam(R.string.event_ads_click_way, R.string.event_ads_click, R.string.event_ads_click_download);
          // This url is the download address passed to the callback, which shadows the activity's
          // url field.
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);
          finish();
        } else {
          // ask before downloading
          TaskExecutor.createDialogBuilder(ItemBrowserActivity.this).setMessage("将要进行下载，是否继续?")
          .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, 
              new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              FlurryHelper.logEventResourceParam(R.string.event_ads_click_way, R.string.event_ads_click, R.string.event_ads_click_download);
              Uri uri = Uri.parse(url);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              startActivity(intent);
              finish();
            }
          }).show();
        }
      }
    });
    
    titleView.setText(title);

    findViewById(R.id.item_back).setOnClickListener(this);
    refreshButton.setOnClickListener(this);
    webView.loadUrl(url);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onLoadResource(WebView view, String url) {
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // Both indicators are hidden. The bar is set to 100 so it shows as full if it becomes
        // visible again before onPageStarted resets it to 0.
        webviewProgress.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        webLoadProgress.setVisibility(View.GONE);
        webLoadProgress.setProgress(100);
        super.onPageFinished(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The default returns false, so the WebView loads followed links itself and the user stays
        // in this screen.
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webviewProgress.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        webLoadProgress.setVisibility(View.VISIBLE);
        webLoadProgress.setProgress(0);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The refresh button comes back so the user can retry. The default handler in super
        // cancels the load.
        webviewProgress.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        showToast(R.string.loading_url_error);
        super.onReceivedSslError(view, handler, error);
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // newProgress runs from 0 to 100, the same range that onPageStarted and onPageFinished
        // set.
        webLoadProgress.setProgress(newProgress);
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // This replaces the intent's title, so the header follows navigation inside the WebView.
        titleView.setText(title);
      }

      @Override
      public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
          QuotaUpdater quotaUpdater) {
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        // clearCache(true) also removes the cached files on disk once the app cache quota is
        // reached.
        webView.clearCache(true);
      }

      @Override
      public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // When a page script closes its window, this whole screen closes.
        onMenuTouch();
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.item_back:
        onMenuTouch();
        break;
      case R.id.external_brower:
        // This opens the URL from the intent, not the page shown after any in-page navigation.
        ActivityNavigator.openLinkExternal(url, "", this);
        break;
      case R.id.item_refresh:
        webView.reload();
        break;
      default:
        break;
    }
  }

  private GestureDetector.SimpleOnGestureListener gestureListener = //
  new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      // Double tap closes the screen only when the double_click_back config flag is set. Returning
      // false leaves the event unconsumed, so dispatchTouchEvent passes it on to the views.
      if (ConfigPrefs.getConfigFlag("double_click_back", ItemBrowserActivity.this)) {
        onMenuTouch();
        return true;
      }
      return false;
    }
  };

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // pass the events to the gesture detector before returning
    if (gestureDetector.onTouchEvent(ev)) {
      // A consumed gesture stops dispatch here, so the WebView never receives that event.
      return true;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onBackPressed() {
    // Back first walks through the WebView's history, and only closes the screen when there is no
    // earlier page.
    if (webView.canGoBack())
      webView.goBack();
    else {
      onMenuTouch();
    }
  }

  @Override
  public final void onMenuTouch() {
    // The current page is replaced with a blank one and loading is stopped, so its content no
    // longer runs. The cache is then cleared before the activity goes away.
    webView.loadUrl("about:blank");
    webView.stopLoading();
    webView.clearCache(true);

    finish();
    // This must follow finish(). The incoming screen gets the stay animation while this one slides
    // down and out.
    overridePendingTransition(R.anim.stay, R.anim.push_down_out);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // WebView.onPause and onResume are called by name through reflection, so a missing method or a
    // failed call is swallowed instead of crashing.
    callWebViewMethod("onPause");
  }

  @Override
  protected void onResume() {
    super.onResume();
    callWebViewMethod("onResume");
  }

  @Override
  public final void applyTheme() {
    super.applyTheme();
    themeHelper.setThemeImage(this, R.id.item_back, R.drawable.btn_back);
  }

  // invokes a no-argument WebView method by name, ignoring any failure
  private void callWebViewMethod(String method) {
    // The call is skipped while webView is still null.
    if (webView != null) {
      try {
        Method m = WebView.class.getMethod(method);
        m.invoke(webView);
      } catch (Exception e) {
      }
    }
  }
}
