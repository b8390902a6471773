/*
 * Bridges an article web page to the native app: the page calls the annotated methods, which open
 * image, GIF, video and link screens, show vote toasts, subscribe a section and, once the page has
 * loaded, fill in like counts and recommendations. setCurrentItem must be called before the page
 * calls back, because most methods read mItem without a null check. Work that touches views or web
 * settings is posted to the web view so that it runs on that view's thread. Links from the page
 * arrive as strings joined with underscores, which viewDetail and jumpUrl split and parse,
 * ignoring those with too few parts.
 */
package com.peldevo.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.widgets.ArticleWebView;

import java.util.List;

public class JavaScriptInterface {
    BaseActivity mActivity;
    /**
     * Article whose content, share text and section feed the page callbacks; replaced whenever the
     * shown article changes.
     */
    Item mItem;
    private ArticleWebView mArticleWebView;

    public JavaScriptInterface(BaseActivity mActivity,
            ArticleWebView webview) {
        this.mActivity = mActivity;
        mArticleWebView = webview;
    }

    public void setCurrentItem(Item item) {
        mItem = item;
    }

    /** 显示图片 */
    @JavascriptInterface
    public void viewImages(String url) {
        // A GIF opens on its own in the GIF viewer. Any other image opens a gallery of every image
        // in the article, starting at the tapped one.
        if (url.toLowerCase().endsWith(".gif")) {
            mActivity.startActivity(new Intent(mActivity, GifViewActivity.class).putExtra("gifImage", url));
            return;
        }
        // The gallery list is rebuilt from the article HTML on each tap. If no image URLs are
        // found, nothing opens.
        List<String> list = ContentUtils.extractImageUrls(mItem.getArticleContent());
        if (list.isEmpty()) {
            return;
        }
        ActivityNavigator.openImageViewer(
                mItem.getShareContent(),
                list.toArray(new String[0]),
                url,
                mActivity);
    }

    /** 顶踩 */
    @JavascriptInterface
    public void topIt() {
        // Posted so that the toast is shown on the web view's thread. true marks an up-vote;
        // treadIt passes false for a down-vote.
        mArticleWebView.post(new Runnable() {
            
            @Override
            public void run() {
                ArticleHelper.showVoteToast(mActivity, mItem, true);
            }
        });
        
    }

    @JavascriptInterface
    public void treadIt() {
        mArticleWebView.post(new Runnable() {
        
            @Override
            public void run() {
                ArticleHelper.showVoteToast(mActivity, mItem, false);            
            }
        });
        
    }

    @JavascriptInterface
    public void video(String url) {
        // With no connection a toast is shown and the player is not opened.
        if(NetworkUtil.isNetworkConnected()) {
            ActivityNavigator.openVideoShow(mActivity, url, false);
        } else {
            mActivity.showToast(R.string.network_unavailable);
        }
    }

    @JavascriptInterface
    public void refresh() {
        mArticleWebView.refreshArticle();
    }
    @JavascriptInterface
    public void changeCacheMode() {
        // LOAD_CACHE_ELSE_NETWORK makes later loads use cached resources even when they are stale,
        // and go to the network only on a cache miss.
        mArticleWebView.post(new Runnable() {

            @Override
            public void run() {
                WebSettings settings = mArticleWebView.getSettings();
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        });
    }

    @JavascriptInterface
    public void loadFinish() {
        // A lone article screen (AsusDetailActivity) has no current view of a pager: its own page
        // fetches the missing text, and likes and recommendations stay with the detail screens.
        if (!(mActivity instanceof DetailActivity)) {
            if (TextUtils.isEmpty(mItem.getArticleContent())) {
                mArticleWebView.refreshArticle();
            }
            return;
        }
        // On a detail screen the page being reported on is the pager's current view, and the
        // activity's own item decides whether counts and recommendations are loaded.
        final DetailActivity activity = (DetailActivity) mActivity;
        final DetailArticleView view = (DetailArticleView)activity.getCurrentView();
        final Item item = activity.getItem();
        Log.d("wdp", "loadFinish");
        // An item with no article text clears the current page's web view.
        if (TextUtils.isEmpty(mItem.getArticleContent()) && view != null) {
            Log.d("wdp", "loadFinish1"+mItem.getArticleContent());
            view.clearWebView();
        }
        if (view != null && item != null) {
            // Counts and recommendations are filled in on the view's thread. Recommendations are
            // fetched in the background only when the item has none stored; otherwise the stored
            // ones are shown.
            view.post(new Runnable() {
                
                @Override
                public void run() {
                    Log.d("wdp", "loadFinish2");
                    activity.updateLikeCount(view);
                    activity.updateDislikeCount(view);
                    if (TextUtils.isEmpty(item.getRecommendArticles())) {
						TaskExecutor.execute(new RecommendLoadTask(view, item), new String[0]);
                        
                    } else {
                        view.setRecommendArticles();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void subscribeTheSection(String id, String title) {
        SectionManager manager = SectionManager.getInstance();
        // Builds a NORMAL group from the page's id and title, adds it to the subscriptions and
        // starts an update. The behaviour record names the current article's section as the place
        // the subscription came from.
        SectionGroup section = new SectionGroup();
        section.setSectionType(SectionType.NORMAL);
        section.setSectionId(id);
        section.setTitle(title);
        manager.addGroup(section);
        ActivityNavigator.startUpdate((Context) mActivity);
        FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_add_section);
        mActivity.showToast(title + " 订阅成功");
        BehaviorCollector.recordSectionTag(id, SectionType.NORMAL.value + "",  mItem.getSectionId(), mItem.getSectionType().value + "", 3);
        
    }


    @JavascriptInterface
    public void displayMsg(String msg) {
        mActivity.showToast(msg);
    }

    /** 点击相似文章 跳转 */
    @JavascriptInterface
    public void viewDetail(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            // Expects itemId_sectionId_type. For example, "42_7_1" opens item 42 in section 7 with
            // section type 1. Fewer than three parts, or a non-numeric type, opens nothing.
            String[] arr = txt.split("_");
            if (arr.length >= 3) {
                try {
                    String itemId = arr[0];
                    String sectionId = arr[1];
                    int sectionType = Integer.parseInt(arr[2]);
                    ActivityNavigator.openPushDetail(mActivity, sectionId,
                            SectionType.getSectionType(sectionType), itemId,
                            "from_recommend");
                } catch (Exception e) {
                }
            }
        }
    }

    /** 按链接类型跳转：0、1 打开网页，2 打开频道，3 打开文章 */
    @JavascriptInterface
    public void jumpUrl(String id, String linkType) {
       // linkType must be numeric. Values other than 0 to 3 do nothing.
       int type = Integer.parseInt(linkType);
       if (type == 0) {
           // Types 0 and 1 both open id as a link and differ only in the boolean flag passed.
           ActivityNavigator.openLink(id, "", true, mActivity);
       } else if (type == 1) {
           ActivityNavigator.openLink(id, "", false, mActivity);
       } else if (type == 2) {
           // Expects exactly type_sectionId, for example "2_15". The section is set as the app's
           // current section before the item list screen opens.
           String[] arr = id.split("_");
           if (arr.length == 2) {
               try {
                   Section section = new Section();
                   section.setSectionType(SectionType.getSectionType(Integer.parseInt(arr[0])));
                   section.setId(arr[1]);
                   App.getInstance().setCurrentSection(section);
                   ActivityNavigator.openItemList(mActivity);
               } catch (Exception e) {
               }
           }
       } else if (type == 3) {
           // The order here is type_sectionId_itemId, the reverse of viewDetail's. For example,
           // "1_7_42" opens item 42 in section 7.
           String[] arr = id.split("_");
           if (arr.length >= 3) {
               try {
                   int sectionType = Integer.parseInt(arr[0]);
                   String sectionId = arr[1];
                   String itemId = arr[2];
                   ActivityNavigator.openPushDetail(mActivity, sectionId,
                           SectionType.getSectionType(sectionType), itemId,
                           "from_detail_ads");
               } catch (Exception e) {
               }
           }
       }
   }
}
