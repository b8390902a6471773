/*
 * Shows one article in a web view inside the detail screen and turns paging gestures into
 * scrolling or article switches. initWebView builds one of three layouts: an inflated inline
 * layout, a pull-to-refresh wrapper whose header and footer pulls ask the change listener for the
 * previous or next article, or a bare web view, the last two chosen by the page-direction
 * preference. Each layout gets a script bridge, setItem loads the content, and the set* methods
 * push values into page scripts through javascript: URLs. refresh() removes the current layout and
 * rebuilds it with the stored item, so initWebView must run before setItem or any script call.
 */
package com.peldevo.pad.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.peldevo.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.widgets.ArticleWebView;

public class DetailArticleView extends DetailView {

    private BaseActivity activity;
    private ArticleWebView webView;
    private Item item;
    private JavaScriptInterface jsInterface;
    private View layoutView;
    private GestureDetector gestureDetector;
    /**
     * Passed to initWebView on every refresh(); the two-argument constructor stores only the
     * caller's openIn here.
     */
    boolean inlineLayout = false;
    /**
     * Stays false until showImages(); once true, each later initWebView turns on manual image
     * showing.
     */
    private boolean showImageByHand;
    /**
     * Set only when initWebView builds the pull layout, which needs a non-zero page direction.
     */
    PullToRefreshWebView pullToRefresh;
    ArticleChangeListener changeListener;

    public DetailArticleView(DetailActivity context) {
        super(context);
        showImageByHand = false;
        // The device setting forces the inline layout over the default of false.
        if (DeviceUtil.useInlineLayout()) {
            inlineLayout = true;
        }
        initWebView(context, inlineLayout);
    }

    public DetailArticleView(DetailActivity context, boolean openIn) {
        super(context);
        showImageByHand = false;
        this.inlineLayout = openIn;
        // The first build follows the device override, while later rebuilds in refresh() use the
        // stored openIn.
        initWebView(context, DeviceUtil.useInlineLayout() ? true : openIn);
    }

    /**
     * Inflated from a layout (asus_detail); the host calls initWebView itself.
     */
    public DetailArticleView(Context context, AttributeSet attrs) {
        // Leaves activity, webView and jsInterface null, so any method that touches webView before
        // initWebView throws NullPointerException.
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public void setOnChangeArticleListener(ArticleChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void setOnScrollToEndListener(Marker marker) {
        // Forwards straight to the web view, so initWebView must already have run.
        webView.setOnScrollToEndListener(marker);
    }

    @Override
    public void setPreviousTitle(String title) {
        // A null title stands for "no previous article" and gets a fallback subtitle.
        if (title == null) {
            title = "已经到第一页，返回看看别的吧";
        }
        // Subtitles exist only on the pull wrapper, and a page direction of 0 means no pull
        // paging.
        if (pullToRefresh != null && ConfigPrefs.getPageDirection(activity) != 0) {
            pullToRefresh.getHeaderLayout().setSubTitle(title);
        }
    }

    @Override
    public void setNextTitle(String title) {
        if (title == null) {
            title = "加载更多文章";
        }
        if (pullToRefresh != null && ConfigPrefs.getPageDirection(activity) != 0) {
            pullToRefresh.getFooterLayout().setSubTitle(title);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // An event the detector consumes is not dispatched further, so child views never see it.
        if (gestureDetector != null && gestureDetector.onTouchEvent(event))
            return true;

        return super.dispatchTouchEvent(event);
    }

    public final void initWebView(BaseActivity context, boolean openIn) {
        // The host, kept for refresh() and the script bridge; an inflated view (asus_detail) gets it only here.
        activity = context;
        if (openIn) {
            // Inflated with attachToRoot false so that the addView below attaches it exactly once.
            layoutView = LayoutInflater.from(context).inflate(R.layout.articalwebview, this, false);
            webView = (ArticleWebView) layoutView.findViewById(R.id.detail_articlewebview);
            addView(layoutView);
        } else {
            final int direction = ConfigPrefs.getPageDirection(context);
            if (direction != 0) {
                pullToRefresh = new PullToRefreshWebView(context);
                pullToRefresh.setPullNeedScollBack(false);
                LoadingLayout loadingLayout = pullToRefresh.getHeaderLayout();
                loadingLayout.setPullLabel("下拉上一篇");
                loadingLayout.setReleaseLabel("下拉上一篇");
                loadingLayout.setRefreshingLabel("翻页中...");
                ImageView ivArrow = (ImageView) loadingLayout.findViewById(R.id.list_refresh_bottom);
                // The header arrow uses the list_refresh_bottom drawable and the footer the
                // list_refresh_top one, both themed through the host.
                context.getThemeHelper().applyDrawable((View) ivArrow, R.drawable.list_refresh_bottom);

                loadingLayout = pullToRefresh.getFooterLayout();
                loadingLayout.setPullLabel("上拉下一篇");
                loadingLayout.setReleaseLabel("上拉下一篇");
                loadingLayout.setRefreshingLabel("翻页中...");
                ivArrow = (ImageView) loadingLayout.findViewById(R.id.list_refresh_top);
                context.getThemeHelper().applyDrawable((View) ivArrow, R.drawable.list_refresh_top);

                // The web view lives inside the wrapper, so only the wrapper is added here and
                // later removed in refresh().
                webView = (ArticleWebView) pullToRefresh.getRefreshableView();
                pullToRefresh.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        boolean isFinish = false;
                        if (changeListener != null) {
                            // When hasPullFromTop() is true the previous article is requested, otherwise the
                            // next. onRefreshComplete() runs only when the listener returns true, and never when
                            // no listener is set.
                            if (pullToRefresh.hasPullFromTop()) {
                                FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_fling_pre_article);
                                isFinish = changeListener.loadPreviousArticle();
                            } else {
                                FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_fling_next_article);
                                isFinish = changeListener.loadNextArticle();
                            }
                        }

                        if (isFinish)
                            pullToRefresh.onRefreshComplete();
                    }
                });

                addView(pullToRefresh);
            } else {
                // Uses getContext(), the context this view was built with, rather than the
                // activity passed in.
                webView = new ArticleWebView(getContext());
                addView(webView);
            }
        }

        // A new bridge is made for each build, so after a rebuild setItem must hand it the current
        // item again; page scripts reach it under the name "XG".
        jsInterface = new JavaScriptInterface(activity, webView);
        webView.addJavascriptInterface(jsInterface, "XG");

        // A rebuilt web view starts from its defaults, so the manual-image mode is applied again
        // here.
        if (showImageByHand) {
            webView.setShowImageByHand(true);
        }
    }

    // Returns true when the pull layout takes over; otherwise the web view scrolls itself.
    @Override
    public final boolean pageDown() {

        // Example: with direction 1 and the pull view ready at its bottom, it returns true without
        // scrolling; with direction 0 it always scrolls the web view and returns false.
        boolean loadNext = true;
        if (ConfigPrefs.getPageDirection(getContext()) == 0
                || !(pullToRefresh != null && pullToRefresh.isReadyForPullUp())) {
            if (webView != null) {
                webView.pageDown(false);
            }
            loadNext = false;
        }

        return loadNext;
    }

    @Override
    public final boolean pageUp() {
        // Mirrors pageDown using the top edge: it returns true only when a pull-down would load
        // the previous article.
        boolean loadPrevious = true;
        if (ConfigPrefs.getPageDirection(getContext()) == 0
                || !(pullToRefresh != null && pullToRefresh.isReadyForPullDown())) {
            if (webView != null) {
                webView.pageUp(false);
            }
            loadPrevious = false;
        }

        return loadPrevious;
    }

    @Override
    public void setTopContent(String content) {
        // The content is escaped so that quotes or line breaks cannot end the single-quoted script
        // literal early.
        webView.loadUrl("javascript:setTopContent('" + escapeJsString(content) + "')");
    }

    @Override
    public void setTreadContent(String content) {
        webView.loadUrl("javascript:setTreadContent('" + escapeJsString(content) + "')");
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c < 0x80 && !Character.isLetterOrDigit(c) && c != ' ') || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public final void setFontSize(int mFontSize) {
        // An int needs no escaping, so it is concatenated into the call directly.
        webView.loadUrl("javascript:setFontSize(" + mFontSize + ")");
    }

    @Override
    protected final void refresh() {
        // Before the first setItem there is nothing to reload.
        if (item == null)
            return;

        // Removes the root that initWebView added: the inflated layout if there is one, otherwise
        // the wrapper or the bare web view, chosen by the preference as read now.
        if (layoutView == null) {
            if (ConfigPrefs.getPageDirection(activity) != 0) {
                removeView(pullToRefresh);
            } else {
                removeView(webView);
            }
        } else {
            removeView(layoutView);
        }

        // Rebuild first, then reload the same item; the new web view keeps only the item's saved
        // reading offset.
        initWebView(activity, inlineLayout);
        setItem(item);
    }

    public final void setItem(Item item) {
        this.item = item;

        // The bridge gets the item before the page starts loading.
        jsInterface.setCurrentItem(this.item);
        webView.loadItem(item);
        // An offset of 0 means the top of the article, so no jump is made.
        if (this.item.getReadingOffset() != 0) {
            webView.setOffset(this.item.getReadingOffset());
        }
    }

    @Override
    public final void applyTheme() {
        if (ThemeManager.getInstance().isDayMode()) {
            // An empty mode string selects day styling and 'night' selects night styling.
            webView.loadUrl("javascript:setScreenMode('')");
        } else {
            webView.loadUrl("javascript:setScreenMode('night')");
        }
    }

    public final void setRecommendArticles() {
        // Reads the stored item, so setItem must have been called first.
        String recommendArticleContent = item.getRecommendArticles();
        webView.loadUrl("javascript:setRecommendArticleContent('" + escapeJsString(recommendArticleContent) + "')");
    }

    public final void clearWebView() {
        webView.refreshArticle();
    }

    @Override
    public final void showImages() {
        // The flag is set before refresh() so the rebuilt web view picks it up in initWebView.
        showImageByHand = true;
        // Rebuilds the whole web view and reloads the item rather than changing the current page.
        refresh();
    }
}
