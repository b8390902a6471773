/*
 * Renders one article inside a WebView by filling placeholders in a shared HTML template and
 * loading the result, and turns link taps into app navigation. loadItem builds the page from the
 * Item, the cached template and a range of preferences; refreshArticle starts an ItemLoaderThread
 * or reports the offline state through ContentHandler. The nested OpenLinkClient intercepts link
 * taps, using the redirecting flag and the stored item. setOffset and OffsetRetry restore a
 * fractional reading position once the content has a measurable height. Scroll changes are
 * debounced into ReadingOffsetHandler.
 */
package com.peldevo.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.ArticleHelper;
import com.peldevo.pad.activity.Marker;
import com.peldevo.pad.ads.DetailAd;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;

public class ArticleWebView extends WebView {
   
    /**
     * Set only when an ad article loads its own URL; while it is true, OpenLinkClient lets the
     * WebView follow navigations itself instead of opening them in the app. init clears it, but
     * loadItem never does.
     */
    boolean redirecting = false;
    /**
     * When true, applyCacheMode enables automatic image loading and skips the cache-only rule for
     * mobile networks.
     */
    private boolean showImageByHand = false;

    /**
     * Receives the debounced message 12 from onScrollChanged, about one second after scrolling
     * stops.
     */
    private ReadingOffsetHandler scrollHandler;
    ContentHandler handler;
    private Marker scrollToEndListener;
    /**
     * Created when the field is initialised, before init runs, so setWebViewClient in init can
     * install it.
     */
    private WebViewClient articleClient = new OpenLinkClient(this);

    /**
     * Fills the HTML template with the item's fields and loads it; an ad article
     * that redirects loads its URL directly instead.
     * @param item Item
     */
    public final void loadItem(Item item){
        // The item is stored first because OpenLinkClient later reads its title when a link is
        // tapped, including on the redirect path that returns early.
        this.item = item;
        
        if (this.item.getItemType() == ItemType.ADS_ARTICLE) {
            String url = this.item.getDetail_show();
            if (!TextUtils.isEmpty(url)) {
                // A redirecting ad skips the template entirely, so none of the placeholders below
                // are filled. A non-redirecting ad only has its URL sent, and then renders like
                // any other article.
                if (this.item.is_redirect()) {
                    redirecting = true;
                    loadUrl(url);
                    return;
                } else {
                    Advertisement.sendUrl(url);
                }
            }
        }
        
        if (item.getSectionType() == SectionType.WEIXIN) {
        	if(ThemeManager.getInstance().isDayMode()) {
        		this.setBackgroundColor(getResources().getColor(R.color.bg_detail_web));
        	} else {
        		this.setBackgroundColor(getResources().getColor(R.color.night_bg_detail_web));
        	}
        }
        
    	final Context context = this.getContext();
        final Item article = this.item;
        // ArticleHelper.cachedText is static, so the template is read from assets once and every
        // later view reuses that string. The tablet check only matters on that first read.
        if (ArticleHelper.cachedText == null) {
            if (DeviceUtil.isTablet()) {
                ArticleHelper.cachedText = ContentUtils.readAssetText(context, "basic_pad.html");
            } else {
                ArticleHelper.cachedText = ContentUtils.readAssetText(context, "basic.html");
            }
        }
        String html = ArticleHelper.cachedText;
        // The retweet author takes priority over the author. If both are null, the SECTION_NAME
        // placeholder stays in the page as literal text.
        if (article.getRetweetAuthorName() != null && !"".equals(article.getRetweetAuthorName())) {
            html = html.replace("{SECTION_NAME}", TextUtils.htmlEncode(article.getRetweetAuthorName()));
        } else if (article.getAuthorName() != null) {
            html = html.replace("{SECTION_NAME}", TextUtils.htmlEncode(article.getAuthorName()));
        }
        // An article time of 0 counts as unset, so the item's own time is shown instead.
        if (article.getArticleTime() != 0L) {
            html = html.replace("{ARTICLE_DATE}", TimeFormatter.formatTime(article.getArticleTime()));
        } else {
            html = html.replace("{ARTICLE_DATE}", TimeFormatter.formatTime(article.getTime()));
        }
        if (article.getArticleTitle() != null) {
            html = html.replace("{ARTICLE_TITLE}", TextUtils.htmlEncode(article.getArticleTitle()));
        } else {
            html = html.replace("{ARTICLE_TITLE}", "");
        }
        if (article.getArticleContent() != null) {
            // The content is inserted as raw HTML and is not escaped, unlike the title. The regex
            // strips only self-closing anchors: for example, "<a name=\"x\"/>" is removed, while
            // "<a href=\"y\">text</a>" is kept.
            html = html.replace("{ARTICLE_CONTENT}",
                    article.getArticleContent().replaceAll("<a[^>]*?/>", ""));
        } else {
            html = html.replace("{ARTICLE_CONTENT}", "");
        }
        if (article.getArticleAuthorName() != null && !"".equals(article.getArticleAuthorName())) {
            html = html.replace("{ARTICLE_AUTHOR}", "\u4f5c\u8005\uff1a" + TextUtils.htmlEncode(article.getArticleAuthorName()));
        } else {
            html = html.replace("{ARTICLE_AUTHOR}", "");
        }
        // With no link, the ARTICLE_URL placeholder is left in the page unchanged.
        if (article.getArticleLink() != null) {
            html = html.replace("{ARTICLE_URL}", article.getArticleLink());
        }
        // The feedback URL carries device, version, article and section identifiers as query
        // parameters, plus the account when logged in. When feedback is off, the plain site URL is
        // used.
        if ("1".equals(ConfigPrefs.getStringWithDefault("is_show_feedback", "0", App.getInstance()))) {
            String udid = DeviceUtil.getDeviceId2();
            int versionCode = NetworkUtil.getVersionCode();
            String params = "&udid=" + udid + "&devicetype=" + DeviceUtil.getDeviceType()
                    + "&version=" + versionCode + "&doings_id=" + article.getItemId()
                    + "&section_id=" + article.getSectionId() + "&section_type="
                    + article.getSectionType().value + "&sysversion=" + Build.VERSION.RELEASE
                    + "&devicemodel=" + Build.MANUFACTURER + "-" + Build.MODEL;
            if (AccountUtil.isLoggedIn()) {
                params = params + "&xianguoaccount=" + AccountUtil.getAccount();
            }
            html = html.replace("{REPORT_URL}", "http://3g.feedreader.example/feedback?" + params);
        } else {
            html = html.replace("{REPORT_URL}", "http://www.feedreader.example");
        }
        // The recommend block is shown only for tag and hot sections whose author is not yet subscribed
        if (article.getSectionType() != SectionType.TAG && article.getSectionType() != SectionType.HOT_SECTION
                || TextUtils.isEmpty(article.getAuthorId()) || TextUtils.isEmpty(article.getUserName())
                || SectionManager.getInstance().containsSection(article.getAuthorId(), SectionType.NORMAL)) {
            html = html.replace("{RECOMMEND_DISPLAY}", "display: none;").replace("{RECOMMEND_SECTION_ID}", "")
                    .replace("{RECOMMEND_SECTION_NAME}", "").replace("{RECOMMEND_SECTION_SCREEN_NAME}", "");
        } else {
            html = html.replace("{RECOMMEND_DISPLAY}", "").replace("{RECOMMEND_SECTION_ID}", article.getAuthorId())
                    .replace("{RECOMMEND_SECTION_NAME}", article.getUserName())
                    .replace("{RECOMMEND_SECTION_SCREEN_NAME}", "\u8ba2\u9605 " + article.getUserName());
        }
        DetailAd targetDetailAd = Advertisement.getTargetDetailAd(article.getSectionId(),
                article.getSectionType().value);
        // The ad's tracking URL is sent as soon as the ad is placed in the page, before the page
        // has rendered.
        if (targetDetailAd != null) {
            html = html.replace("{ADS_DISPLAY}", "").replace("{ADS_URL}", targetDetailAd.url)
                    .replace("{ADS_DATA}", targetDetailAd.data)
                    .replace("{ADS_TYPE}", String.valueOf(targetDetailAd.type));
            Advertisement.sendUrl(targetDetailAd.trackUrl);
        } else {
            html = html.replace("{ADS_DISPLAY}", "display: none;").replace("{ADS_URL}", "")
                    .replace("{ADS_DATA}", "").replace("{ADS_TYPE}", "");
        }
        ScreenSize screenSize = DeviceUtil.getScreenType();
        // The screen size maps NORMAL to "1", LARGE to "2" and any other size to "3".
        html = html.replace("{SCREEN_SIZE}",
                screenSize == ScreenSize.NORMAL ? "1" : screenSize == ScreenSize.LARGE ? "2" : "3")
                .replace("{ANDROID_DPI}", String.valueOf(DeviceUtil.getXdpi()))
                .replace("{CUSTOM_FONTSIZE}", String.valueOf(ConfigPrefs.getCustomFontSize(context)));
        // Liked wins over disliked if both are set, so DIGG is "1" in that case.
        if (article.isLiked()) {
            html = html.replace("{DIGG}", "1");
        } else if (article.isDisLiked()) {
            html = html.replace("{DIGG}", "2");
        } else {
            html = html.replace("{DIGG}", "0");
        }
        if (!ThemeManager.getInstance().isDayMode()) {
            html = html.replace("{SCREEN_MODE}", "night");
        } else {
            html = html.replace("{SCREEN_MODE}", "day");
        }
        // The font placeholder is filled before the image URLs are rewritten, so replaceImageUrls
        // sees the finished page.
        String content = ArticleHelper.replaceImageUrls(ConfigPrefs.getFontMode(context) == 1
                ? html.replace("{CUSTOM_FONT}", "font-family:XGFont;") : html.replace("{CUSTOM_FONT}", ""), context);
        // The asset base URL makes relative references in the template resolve against the app's
        // assets folder.
        ArticleWebView.this.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
    }


    /**
     * Needs a prior loadItem, because the thread is handed the stored item. Without a network
     * connection, no thread starts and only message 2 reaches ContentHandler.
     */
    public final void refreshArticle() {
        if (NetworkUtil.isNetworkConnected()) {
            ItemLoaderThread itemLoader = new ItemLoaderThread(this, item);
            itemLoader.start();
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArticleWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Both handlers are created before any scroll or refresh can reach them. The WebView's default
     * user-agent string is written to preferences only on the first construction that finds no
     * stored value. applyCacheMode runs last so it can override the settings applied just above.
     */
    private void init(Context context) {
        scrollHandler = new ReadingOffsetHandler(this);
        handler = new ContentHandler(this);
        this.setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(articleClient);
        redirecting = false;

        setHorizontalScrollBarEnabled(false);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        
        if (!ConfigPrefs.hasConfigValue("webview_useragent", context)) {
            ConfigPrefs.putConfigString("webview_useragent", webSettings.getUserAgentString(),
                    context);
        }
        applyCacheMode();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Removing the pending message before posting again debounces it: a continuous scroll
        // keeps pushing the delivery back, so the message arrives only after scrolling has paused
        // for one second.
        scrollHandler.removeMessages(12);
        scrollHandler.sendEmptyMessageDelayed(12, 1000L);
        if (scrollToEndListener != null) {
            if (computeVerticalScrollRange() <= (getScrollY() + getHeight() + 80)) {
                Marker ml = scrollToEndListener;
                scrollToEndListener = null;
            }
        }
    }

    public final boolean isAtBottom() {
        // True when the bottom edge of the viewport has reached the full content height, with no
        // tolerance.
        return (computeVerticalScrollRange() <= (getScrollY() + getHeight()));
    }

    public void setOnScrollToEndListener(Marker l) {
        scrollToEndListener = l;
    }

    Item item;
    long loadStartTime = 0;
    /**
     * offset is the fraction of the scrollable distance. With range 5000, extent 1000 and offset
     * 0.5, y = (5000 - 1000) * 0.5 = 2000. loadStartTime is set on the first call only and never
     * reset, so OffsetRetry gives up about 1200 ms after that first attempt, which is roughly 60
     * retries at the 20 ms delay.
     */
    public void setOffset(final float offset) {
        if (loadStartTime == 0) {
            loadStartTime = System.currentTimeMillis();
        }
        int range = computeVerticalScrollRange();
        // A range of 0, or a range equal to the extent, means there is nothing measurable to
        // scroll yet. Content that exactly fits the view also lands here and keeps retrying until
        // the time limit.
        if (range != 0 && range != computeVerticalScrollExtent()) {
            int y = (int) Math.max(0.0f,((float)(range-computeVerticalScrollExtent()))*offset);
            this.scrollTo(0, y);
        }else{
            // Content not measured yet: retry shortly
            handler.postDelayed(new OffsetRetry(this, offset), 20);
        }
    }
    /**
     * Read mode 0 or 2 on a mobile connection forces cache-only loading, unless showImageByHand is
     * set. Every other case uses the cache first and falls back to the network.
     */
    private void applyCacheMode() {
        int loadmode = ConfigPrefs.getReadMode(getContext());
        WebSettings settings = this.getSettings();
        if (showImageByHand) {
            settings.setLoadsImagesAutomatically(true);
        } else if ((loadmode == 2 || loadmode == 0)
                && NetworkUtil.isMobileConnected()) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            return;
        }
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        // Hardware-accelerated tablets always switch to a software layer. Otherwise, a software
        // layer is used only in night mode, on one manufacturer or on release 4.0.3 or 4.0.4.
        if (Build.VERSION.SDK_INT >= 11) {
            if(DeviceUtil.isTablet() && canvas.isHardwareAccelerated()){
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }else{
                String productor = Build.MANUFACTURER;
                String ver = Build.VERSION.RELEASE;
                boolean can = ThemeManager.getInstance().isDayMode()
                        || (productor == null || !productor.equalsIgnoreCase("Xiaomi"))
                        && (ver == null || !ver.equals("4.0.4") && !ver.equals("4.0.3"));
                if (!can) {
                    try {
                        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    } catch (NoSuchMethodError e) {
                    }
                }
            }
        }
        super.onDraw(canvas);
    }

	/**
	 * Reapplies the cache mode at once, so the change affects the next load.
	 */
	public void setShowImageByHand(boolean showImageByHand) {
		this.showImageByHand = showImageByHand;
		applyCacheMode();
	}

	/** Public views of the protected scroll measures, for ReadingOffsetHandler. */
	final int getScrollOffset() {
		return computeVerticalScrollOffset();
	}

	final int getScrollRange() {
		return computeVerticalScrollRange();
	}

	final int getScrollExtent() {
		return computeVerticalScrollExtent();
	}
	
    static final class OpenLinkClient extends WebViewClient {
		final ArticleWebView webView;

		OpenLinkClient(ArticleWebView view) {
		   webView = view;
		}

		   @Override
		   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
              // While an ad redirect is loading, every navigation stays in the WebView.
              if (webView.redirecting) {
                  return super.shouldOverrideUrlLoading(view, url);
              }
              // http, https and file links are logged as an event and opened through
              // ActivityNavigator with the article title. Returning true stops the WebView from
              // loading them itself. Any other scheme returns false, so the WebView handles it.
              if (url.startsWith("http://") || url.startsWith("https://")
                      || url.startsWith("file://")) {
                  FlurryHelper.logEventResourceParam(R.string.event_detail_group,
                          R.string.event_detail_item,
                          R.string.event_detail_original_article);
                  boolean defaultBrower = ConfigPrefs.getConfigFlag(
                          "default_brower", webView.getContext());
                  // The feedback page always uses the default-browser flag, whatever the stored
                  // preference says.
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

	static final class OffsetRetry implements Runnable {
		final ArticleWebView webView;
		private final float offset;

		OffsetRetry(ArticleWebView view, float offset) {
		   webView = view;
		   this.offset = offset;
		}

		   @Override
		   public final void run() {
		      // The time limit is measured from the first setOffset call, not from when this retry
		      // was posted.
		      if(System.currentTimeMillis()-webView.loadStartTime>1200) {
		          return;
		      }
		      webView.setOffset(offset);
		   }

	}
}
