/*
 * Builds the share choosers for an article and for plain text, and routes a chosen channel to the
 * matching share flow. createSharePanel and createSharePopup inflate the same share_panel layout,
 * size its grid from screen helpers and fill it with the enabled channels for a content kind. A
 * tap dismisses the chooser and calls shareItemTo or shareTextTo. Those switch on the channel's
 * share type, log an analytics event, and check that the target app is installed or that
 * findSection can build a bound account. Otherwise they show a toast and start a login or OAuth
 * flow.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.peldevo.pad.adapter.ShareChannelAdapter;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.activity.TweetActivity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.ShareHelper;
import com.peldevo.pad.api.ShareResultTask;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.huaban.HuaBanHelper;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.model.ShareChannel.ShareType;
import com.peldevo.pad.social.WXShareTask;
import com.peldevo.pad.social.WXShareUtil;
import com.peldevo.pad.social.YXShareUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Holds no state apart from the two lazily filled lookup arrays at the end. Every entry point is a
 * static method that takes the calling activity.
 */
public final class ShareUtil {
    
    /**
     * Shares an item through the Weixin helpers. Items whose section type is weibo, plain or user
     * defined, go out as text built from the share title and share content. Any other item runs a
     * WXShareTask through TaskExecutor. The link, title, description and extra bundle go to the
     * task's constructor, and the share image URL is passed as the execute argument.
     */
    public static void shareItem(Item item, Bundle ex, Activity activity) {
        // Either weibo test sends text only, so no link or image is attached on this path.
        if (item.getSectionType().isWeibo() || item.getSectionType().isWeiboDefined()) {
            WXShareUtil.shareText(WXShareUtil.createWXApi(activity), item.getShareTitle(), item.getShareContent(), false);
        } else {
            item.getOriginalImagePath();
            String imagePath = item.getShareImageUrl();
            // The link here comes from ContentUtils, not from the item's share link that
            // shareItemTo uses.
            String url = ContentUtils.getItemLink(item);
            String title = item.getShareTitle();
            String description = item.getShareContent();
            TaskExecutor.execute(new WXShareTask(activity, title, description, url, ex), imagePath);
        }
    }
    
    /**
     * Shows a bottom dialog that lists the enabled channels for the activity's current item, and
     * returns that dialog already showing. The dialog is shown before the grid gets its size and
     * adapter, and both are set on the view that is already inside the dialog.
     */
    public static Dialog createSharePanel(final DetailActivity activity) {
        final View shareView = LayoutInflater.from(activity).inflate(
                R.layout.share_panel, null);

        // The dialog must hold both the grid and the title row, so the title height is added to
        // the panel height below. For example, a 300 px panel and a 40 px title give a 340 px
        // dialog.
        int panelWidth = ScreenLayoutHelper.getDialogWidth(activity);
        int panelHeight = ScreenLayoutHelper.getSharePanelHeight(activity);
        int titleHeight = activity.getResources().getDimensionPixelSize(
                R.dimen.detail_favtag_title_height);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.detail_share_panel_padding);
        panelHeight += titleHeight;
        ThemeManager themeHelper = activity.getThemeHelper();
        // Extra-large screens get their own background drawable. It is applied through the
        // activity's ThemeManager, and so is the title text colour.
        if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
            themeHelper.applyBackgroundRes(shareView, R.drawable.bg_sharechannel_xlarge);
        } else {
            themeHelper.applyBackgroundRes(shareView, R.drawable.bg_sharechannel);
        }
        themeHelper.applyTextColor((TextView) shareView.findViewById(R.id.title), R.color.row_title_text_color);
        // The dialog is sized panelWidth by panelHeight, and at this point panelHeight already
        // includes the title.
        final Dialog dialog = ReaderPopups.createBottomDialog(activity, shareView, panelWidth, panelHeight);
        dialog.show();

        final GridView gv = (GridView) shareView.findViewById(R.id.share_panel_items);
        ViewGroup.LayoutParams layoutParams = gv.getLayoutParams();
        // The grid gets the space left under the title and the bottom padding, and it loses the
        // padding on both sides. With a 340 px dialog, a 40 px title, 10 px padding and a 600 px
        // width, the grid is 290 px high and 580 px wide.
        layoutParams.height = panelHeight - titleHeight - padding;
        layoutParams.width = panelWidth - padding*2;
        // Kind 1 for articles and 2 for every other item type selects which enabled channels are
        // listed.
        int articleKind = getArticleKind(activity.getItem());
        ArrayList<ShareChannel> shareChannels = ShareChannel.getTurnOnShareChannelsByType(activity, articleKind);
        // The adapter receives the grid width and the grid height minus one more padding, which is
        // 580 by 280 in the example above, to lay out its cells.
        final ShareChannelAdapter adapter = new ShareChannelAdapter(activity, shareChannels, layoutParams.width, layoutParams.height -padding);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridview, View view, int position, long id) {
                // The dialog is dismissed before dispatching, so it is gone before any share
                // screen, chooser or toast appears.
                dialog.dismiss();
                ShareChannel shareChannel = (ShareChannel) adapter.getItem(position);
                // Request code 5 is handed on to the login, OAuth, registration and result flows
                // that shareItemTo starts. shareTextTo uses the same value 5.
                shareItemTo(activity, shareChannel, activity.getItem(), 5 );
            }
        });
        return dialog;
    }
    
    /**
     * Shows a popup of text-share channels anchored to the activity's operate_bar view, and
     * returns it already showing. Taps pass the given title, content and image URL to shareTextTo.
     */
    public static PopupWindow createSharePopup(final String title, final String content, final String imageUrl, final BaseActivity activity) {
        
        // If the activity has no operate_bar view, findViewById returns null and the getHeight
        // calls below throw.
        View rootView = activity.findViewById(R.id.operate_bar);
        int popupWidth = ScreenLayoutHelper.getDialogWidth(activity);
        int popupHeight = ScreenLayoutHelper.getSharePanelHeight(activity);
        int titleHeight = activity.getResources().getDimensionPixelSize(R.dimen.detail_favtag_title_height);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.detail_share_panel_padding);
        
        View shareView = LayoutInflater.from(activity).inflate(R.layout.share_panel, null);
        if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
        }
        // The popup uses one fixed background drawable rather than the themed backgrounds that
        // createSharePanel applies.
        Drawable bgDrawable = activity.getResources().getDrawable(R.drawable.bg_image_share_panel);
        TaskExecutor.setBackground(shareView, bgDrawable);
        
        // Unlike the dialog, the popup height adds the title height here directly, so 300 and 40
        // give 340 px.
        final PopupWindow popupWindow = new PopupWindow(shareView, popupWidth, popupHeight + titleHeight);
        // The popup is touchable, outside-touchable and focusable, and it has a non-null
        // background. Together these let a tap outside it or the back key dismiss it. No keyboard
        // is requested, and update applies the flags.
        popupWindow.setTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();

        // On extra-large screens the popup sits at the bottom right. It is shifted in from the
        // right edge by a quarter of its width and raised by the bar's height. On other screens it
        // is centred horizontally and raised by the same height.
        if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
            popupWindow.showAtLocation(rootView, Gravity.RIGHT | Gravity.BOTTOM, popupWidth/4, rootView.getHeight());
        } else {
            popupWindow.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, rootView.getHeight());
        }

        GridView gv = (GridView) shareView.findViewById(R.id.share_panel_items);
        ViewGroup.LayoutParams gvLayoutParams = gv.getLayoutParams();
        // The grid height subtracts only the padding, because the popup height counts the title
        // separately. With a 300 px panel and 10 px padding the grid is 290 px high, and with a
        // 600 px width it is 580 px wide.
        gvLayoutParams.height = popupHeight - padding;
        gvLayoutParams.width = popupWidth - padding*2;
        // Kind 3 selects the channels enabled for text sharing, in contrast to kinds 1 and 2 from
        // getArticleKind.
        final ArrayList<ShareChannel> shareChannels = ShareChannel.getTurnOnShareChannelsByType(activity, 3);
        final ShareChannelAdapter shareChannelAdapter = new ShareChannelAdapter(activity, shareChannels, gvLayoutParams.width, gvLayoutParams.height -padding );
        shareChannelAdapter.enableNightMode();
        gv.setAdapter(shareChannelAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridview, View view, int position, long id) {
                // The popup is dismissed first. The share then uses the strings captured when the
                // popup was built.
                popupWindow.dismiss();
                ShareChannel shareChannel = (ShareChannel) shareChannelAdapter.getItem(position);
                shareTextTo(activity, shareChannel, title, content, imageUrl);
            }
        });
        return popupWindow;
    }
    
    /**
     * Maps ARTICLE to 1 and every other item type to 2. createSharePopup uses 3 for text, so these
     * values identify the content kind when channels are listed or managed.
     */
    public static int getArticleKind(Item item) {
        return item.getItemType() == ItemType.ARTICLE ? 1 : 2;
    }
    
    /**
     * Dispatches an item share by channel type. Most branches first log a FlurryHelper event. They
     * then hand the item to ShareHelper, a TweetActivity composer, a chooser or a ShareResultTask.
     * When the needed app or account is missing, they show a toast and start the matching sign-in
     * with shareRequestCode. Types without a case do nothing.
     */
    public static void shareItemTo(final BaseActivity activity, final ShareChannel shareChannel, final Item item, final int shareRequestCode) {
        switch (shareChannel.shareType) {
        case SYSTEM_SHARE:
        {
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_system);
            // The diagnostic text joins the item id, section id, section type value and device
            // info with commas. For example, it becomes "42,7,3," followed by the device info.
            String ex = item.getItemId() + "," + item.getSectionId() + "," + item.getSectionType().value + "," + DeviceUtil.getDeviceInfo();
            String text = item.getShareContent();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // The diagnostic string travels in a custom extra key that receiving apps may read or
            // ignore.
            shareIntent.putExtra("com.peldevo.bug.info", ex);
            // The chooser lists any app that accepts text/plain. The subject and chooser title are
            // fixed literals in the code.
            activity.startActivity(Intent.createChooser(shareIntent, "分享"));
            break;
        }
        case WEIXIN_TIMELINE: 
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_weixin_timeline);
            // A timeline share needs an installed app and then timeline support, checked in that
            // order. Each failure shows its own toast.
            if (WXShareUtil.isWXAppInstalled2(activity)) {
                if (WXShareUtil.isWXTimelineSupported(activity)) {
                    ShareHelper.shareItem(activity, item, shareChannel.shareType);
                } else
                    activity.showToast(R.string.unsupport_weixin_timeline);
            } else
                activity.showToast(R.string.uninstall_weixin);
            break;
        case WEIXIN:
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_weixin);
            if (WXShareUtil.isWXAppInstalled2(activity))
                ShareHelper.shareItem(activity, item, shareChannel.shareType);
            else
                activity.showToast(R.string.uninstall_weixin);
            break;
        // The Yixin cases only check that the app is installed. Unlike the Weixin timeline case,
        // there is no separate support check.
        case YIXIN_TIMELINE:
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_yixin_timeline);
            if (YXShareUtil.isYXAppInstalled(activity))
                ShareHelper.shareItem(activity, item, shareChannel.shareType);
            else
                activity.showToast(R.string.uninstall_yixin);
            break;
        case YIXIN:
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_yixin);
            if (YXShareUtil.isYXAppInstalled(activity))
                ShareHelper.shareItem(activity, item, shareChannel.shareType);
            else
                activity.showToast(R.string.uninstall_yixin);
            break;
        case QQ:
        {
            // Builds the QQ share parameters: a fixed title, the article title as the summary, the
            // share link as the target, and the app name. When the item has no original image, a
            // fixed icon URL is sent instead, so imageUrl is always set.
            final Bundle params = new Bundle();
            params.putString("title", "分享文章");
            params.putString("summary", item.getArticleTitle());
            params.putString("targetUrl", item.getShareLink());
            if (item.getOriginalImagePath() != null) {
                params.putString("imageUrl", item.getOriginalImagePath());
            } else {
                params.putString("imageUrl", "http://static.example/client/tag/images/icon.jpg");
            }
            params.putString("appName", activity.getResources().getString(R.string.app_name));
            // A Tencent instance is created for each share, and shareToQQ runs on a new thread.
            // The listener's callbacks are empty, so the outcome is not acted on.
            final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mTencent.shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onComplete(JSONObject arg0) {
                        }
                        @Override
                        public void onError(UiError arg0) {
                        }
                    });
                }
            }
            ).start();
            break;
        }
        // Uses the same parameters as the QQ case, sent with shareToQzone. Neither QQ case logs an
        // analytics event.
        case QQ_ZONE:
        {
            final Bundle params = new Bundle();
            params.putString("title", "分享文章");
            params.putString("summary", item.getArticleTitle());
            params.putString("targetUrl", item.getShareLink());
            if (item.getOriginalImagePath() != null) {
                params.putString("imageUrl", item.getOriginalImagePath());
            } else {
                params.putString("imageUrl", "http://static.example/client/tag/images/icon.jpg");
            }
            params.putString("appName", activity.getResources().getString(R.string.app_name));
            final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mTencent.shareToQzone(activity, params, new IUiListener() {
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onComplete(JSONObject arg0) {
                        }
                        @Override
                        public void onError(UiError arg0) {
                        }
                    });
                }
            }
            ).start();
            break;
        }
        // Weibo and Renren shares need a bound account. findSection builds a Section from the
        // stored token for the channel's section type, and the composer opens for that section.
        case SINA_WEIBO:
        case QQ_WEIBO:
        case RENREN:
        {
            if (shareChannel.shareType == ShareType.SINA_WEIBO) {
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_sina);
            } else if (shareChannel.shareType == ShareType.QQ_WEIBO) {
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_qq);
            } else if (shareChannel.shareType == ShareType.RENREN) {
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_renren);
            } else if (shareChannel.shareType == ShareType.QQ_ZONE) {
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_tencent);
            }
            Section targetSection = findSection(shareChannel.section.getSectionType());
            // With no bound account, a login toast is shown and the else branch below starts
            // authorisation with shareRequestCode, which is 5 when called from the share panel.
            if (targetSection == null) {
                activity.showToast(R.string.need_to_login);
            }
            if (targetSection != null) {
                String originalImage = item.getOriginalImagePath();
                String thumbnail = item.getShareImageUrl();
                String title = item.getArticleTitle();
                // Items without an article title fall back to their content, so the composer title
                // is still filled.
                if (title == null) {
                    title = item.getContent();
                }
                // A missing original image becomes an empty string, so this extra is never null.
                // The thumbnail is passed unchanged.
                if (originalImage == null) {
                    originalImage = "";
                }
                String description = item.getShareContent();
                // A null author name becomes the text "null" through string concatenation.
                String timeAuthor = item.getAuthorName() + " " + TimeFormatter.formatTime(item.getTime());
                String articleUrl = item.getShareLink();
                // The composer is sent type 1, an empty tweet title and the article fields. These
                // keys must match the ones TweetActivity reads.
                Intent intent = new Intent(activity, TweetActivity.class);
                intent.putExtra("key_extra_tweet_section", targetSection);
                intent.putExtra("key_extra_type", 1);
                intent.putExtra("key_extra_title", "");
                intent.putExtra("key_extra_article_title", title);
                intent.putExtra("key_extra_article_time_author", timeAuthor);
                intent.putExtra("key_extra_content", description);
                intent.putExtra("key_extra_image_url", thumbnail);
                intent.putExtra("key_extra_original_image_url", originalImage);
                intent.putExtra("key_extra_article_url", articleUrl);
                activity.startActivity(intent);
            } else {
                if (shareChannel.shareType == ShareType.QQ_ZONE) {
                    Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
                    mTencent.login(activity, "all", new QqAuthListener(activity, item));
                } else
                    SectionAuth.startOAuthWithRequestCode(activity, shareChannel.section.getSectionType().getValue(), shareRequestCode);
            }
            break;
        }
        case POCKET:
        case EVERNOTE:
        case EVERNOTE_INTERNATIONAL:
        case INSTAPAPER:
        case YOUDAO_NOTE:
            // Read-later and note services are handled by a ShareResultTask run through
            // TaskExecutor with the channel, item and request code. No event is logged for them
            // here.
            TaskExecutor.execute(new ShareResultTask(activity, shareChannel, item, shareRequestCode));
            break;
        case PELDEVO_SHEQU:
        {
            // findSection must return a Section for the channel's section type. Otherwise a toast
            // is shown and account registration starts with the request code.
            Section targetSection = findSection(shareChannel.section.getSectionType());
            if (targetSection == null) {
                activity.showToast(R.string.need_to_login);
            }
            if (targetSection != null) {
                FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_click_share_xg);
                ActivityNavigator.openTweetWithItem(SectionType.PELDEVO.getName(), item, activity);
            } else {
                ActivityNavigator.openRegisterAccountForResult(activity, "share", shareRequestCode);
            }
            break;
        }
        case EMAIL:
        {
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_article);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getShareTitle());
            shareIntent.putExtra(Intent.EXTRA_TEXT, item.getShareArticleContent());
            // Shares the full article. The MIME type application/xhtml+xml limits the chooser to
            // apps that declare it. ActivityNotFoundException is caught so that the
            // no-email-account toast is shown instead of a crash.
            String xhtmlType = "application/xhtml+xml";
            shareIntent.setType(xhtmlType);
            try {
                activity.startActivity(Intent.createChooser(shareIntent, "全文分享"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, R.string.email_account_not_found, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        case MULTI_SNS: {
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_multi_sns);
            // Opens the multi-network composer with no title, the share content, the thumbnail and
            // the original image, using mode 7. The original image is empty when missing.
            String originalImage = item.getOriginalImagePath();
            String thumbnail = item.getShareImageUrl();
            if (originalImage == null) {
                originalImage = "";
            }
            ActivityNavigator.openTweetWithImage("", item.getShareContent(), thumbnail, originalImage, 7, activity);
            break;
        }
        case DOUBAN_BROADCAST:
        {
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_douban);
            // Douban is checked with SectionAuth.isDoubanBound rather than findSection. Unbound
            // users get a toast and the Douban login with the request code. The original image
            // path is passed here even when it is null.
            if (SectionAuth.isDoubanBound()) {
                String thumbnail = item.getShareImageUrl();
                ActivityNavigator.openTweetWithImage(item.getArticleTitle(), item.getShareContent(), thumbnail,
                        item.getOriginalImagePath(), 6, activity);
            } else {
                activity.showToast(R.string.need_to_login);
                SectionAuth.startDoubanLogin(activity, shareRequestCode);
            }
            break;
        }
        case NULL:
            // The NULL channel opens the channel manager for the item's kind, 1 or 2.
            ActivityNavigator.openShareChannelManager((Activity) activity, getArticleKind(item));
            break;
        default:
            break;
        }
    }
    
    /**
     * Dispatches a plain-text share, as used by createSharePopup. Weixin and Yixin send only the
     * content through ShareHelper.shareText. Composer-based channels get the given strings, and
     * unbound accounts start sign-in with the fixed request code 5. SYSTEM_SHARE and types without
     * a case do nothing.
     */
    public static void shareTextTo(BaseActivity activity, ShareChannel shareChannel, String title, String content, String imageUrl) {
        switch (shareChannel.shareType) {
        case SYSTEM_SHARE:
            break;
        case WEIXIN_TIMELINE: 
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_weixin_timeline);
            // These are nested if-else statements without braces. The inner else pairs with the
            // timeline support check, and the outer else pairs with the install check.
            if (WXShareUtil.isWXAppInstalled2(activity))
                if (WXShareUtil.isWXTimelineSupported(activity))
                    ShareHelper.shareText(activity, content, shareChannel.shareType);
                else
                    activity.showToast(R.string.unsupport_weixin_timeline);
            else
                activity.showToast(R.string.uninstall_weixin);
            break;
        case WEIXIN:
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_weixin);
            if (WXShareUtil.isWXAppInstalled2(activity))
                ShareHelper.shareText(activity, content, shareChannel.shareType);
            else
                activity.showToast(R.string.uninstall_weixin);
            break;
        case YIXIN_TIMELINE:
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_yixin_timeline);
            if (YXShareUtil.isYXAppInstalled(activity))
                ShareHelper.shareText(activity, content, shareChannel.shareType);
            else
                activity.showToast(R.string.uninstall_yixin);
            break;
        case YIXIN:
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_yixin);
            if (YXShareUtil.isYXAppInstalled(activity))
                ShareHelper.shareText(activity, content, shareChannel.shareType);
            else
                activity.showToast(R.string.uninstall_yixin);
            break;
        case SINA_WEIBO:
        case QQ_WEIBO:
        case RENREN:
        // PELDEVO_SHEQU joins this group here, unlike in shareItemTo. No toast is shown when
        // unbound: the PELDEVO section type goes to registration and the others go to OAuth.
        case PELDEVO_SHEQU:
        {
            if (shareChannel.shareType == ShareType.SINA_WEIBO) {
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_sina);
            } else if (shareChannel.shareType == ShareType.QQ_WEIBO) {
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_qq);
            } else if (shareChannel.shareType == ShareType.PELDEVO_SHEQU) {
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_peldevo);
            } else if (shareChannel.shareType == ShareType.RENREN) {
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_renren);
            } 
            Section targetSection = findSection(shareChannel.section.getSectionType());
            // When bound, the composer opens with type 1, an empty title and only the two image
            // extras. No article title, author or link extras are set on this path.
            if (targetSection != null) {
                Intent intent = new Intent(activity, TweetActivity.class);
                intent.putExtra("key_extra_tweet_section", targetSection);
                intent.putExtra("key_extra_type", 1);
                intent.putExtra("key_extra_title", "");
                intent.putExtra("key_extra_image_url", content);
                intent.putExtra("key_extra_original_image_url", imageUrl);
                activity.startActivity(intent);
            } else {
                if (shareChannel.section.getSectionType() == SectionType.PELDEVO)
                    ActivityNavigator.openRegisterAccountForResult(activity, "share", 5);
                else
                    SectionAuth.startOAuthWithRequestCode(activity, shareChannel.section.getSectionType().getValue(), 5);
            }
            break;
        }
        case DOUBAN_BROADCAST:
        {
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_douban);
            // The bound check and login work as in shareItemTo, but with request code 5 and an
            // empty first argument to the composer.
            if (SectionAuth.isDoubanBound()) {
                ActivityNavigator.openTweetWithImage("", title, content, imageUrl, 6, activity);
                
            } else {
                activity.showToast(R.string.need_to_login);
                SectionAuth.startDoubanLogin(activity, 5);
            }
            break;
        }
        case NULL:
            // Opens the channel manager for kind 3, the text channels that createSharePopup lists.
            ActivityNavigator.openShareChannelManager((Activity) activity, 3);
            break;
        case HUABAN:
        {
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_huaban);
            // Logged-in users go straight to the share screen with the title and content. Others
            // get a login toast and a login started with the same title and content.
            if (HuaBanHelper.isLoggedIn()) {
                if (HuaBanHelper.isLoggedIn()) 
                    HuaBanHelper.startShareActivity(title, content, activity);
                else
                    HuaBanHelper.startLoginWithShare(title, content, activity);
            } else {
                activity.showToast(R.string.need_to_login);
                HuaBanHelper.startLoginWithShare(title, content, activity);
            }
            break;
        }
        case MULTI_SNS:
        {
            FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_multi_sns);
            // Opens the multi-network composer with an empty title and mode 7, as shareItemTo
            // does.
            ActivityNavigator.openTweetWithImage("", title, content, imageUrl, 7, activity);
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Builds a Section for the signed-in account of a section type, or returns null when no token
     * or account id is stored; callers treat null as not bound. SINA, TENCENT, QQ and RENREN read
     * their own stored token, name and avatar, and every other type uses the app account from
     * AccountUtil. Each call builds a new Section. sectionType must not be null, because switching
     * on a null enum throws NullPointerException.
     */
    public static Section findSection(SectionType sectionType) {
        Section section = null;
        switch (sectionType) {
        case SINA:
            String sinaToken      = SectionAuth.getSinaToken();
            if (sinaToken != null) {
                section = new Section();
                // The stored token doubles as the section id.
                section.setId(sinaToken);
                section.setSectionType(sectionType);
                section.setScreenName(SectionAuth.getSinaScreenName());
                section.setAvatar(SectionAuth.getSinaAvatar());
                section.setTitle("新浪微博");
            }
            break;
        case TENCENT:
            // TENCENT reads its token and avatar straight from ConfigPrefs under fixed keys, with
            // null as the default. Its screen name comes from SectionAuth.
            String tencentToken = ConfigPrefs.getStringWithDefault("token_tencent", null, App.getInstance());
            if (tencentToken != null) {
                section = new Section();
                section.setId(tencentToken);
                section.setSectionType(sectionType);
                section.setScreenName(SectionAuth.getTencentScreenName());
                section.setAvatar(ConfigPrefs.getStringWithDefault("avatar_tencent", null, App.getInstance()));
                section.setTitle("QQ");
            }
            break;
        case QQ:
            String qqToken = SectionAuth.getQqToken();
            if (qqToken != null) {
                section = new Section();
                section.setId(qqToken);
                section.setSectionType(sectionType);
                section.setScreenName(SectionAuth.getQqScreenName());
                section.setAvatar(SectionAuth.getQqAvatar());
                section.setTitle("腾讯微博");
            }
            break;
        case RENREN:
            String renrenToken = SectionAuth.getRenrenToken();
            if (renrenToken != null) {
                section = new Section();
                section.setId(renrenToken);
                section.setSectionType(sectionType);
                section.setScreenName(SectionAuth.getRenrenScreenName());
                section.setAvatar(SectionAuth.getRenrenAvatar());
                section.setTitle("人人网");
            }
            break;
        default:
            // Any other section type maps to the app account whenever an account id exists.
            String accountId      = AccountUtil.getAccountId();
            if (accountId != null) {
                section = new Section();
                section.setId(accountId);
                section.setSectionType(sectionType);
                section.setScreenName(AccountUtil.getAccountName());
                section.setAvatar(AccountUtil.getAccountAvatar());
                section.setTitle("鲜果社区");
            }
            break;
        }
        return section;
    }
    
    /**
     * Cache for getShareTypeOrdinals, indexed by ShareType ordinal and null until the first call.
     */
    private static int[] shareTypeOrdinals;
    /**
     * Cache for getSectionTypeOrdinals, filled on the first call and reused after that.
     */
    private static int[] sectionTypeOrdinals;
    
    // Lazily builds the lookup from SectionType ordinals to switch indices.
    public static int[] getSectionTypeOrdinals() {
        // The cache is read once into a local. If it is null, a fresh table is built and then
        // stored, and two threads that race here each build an array with the same values.
        int[] ret = sectionTypeOrdinals;
        if (ret == null) {
            // The table is sized by the enum at run time, so every ordinal is in range. Slots for
            // constants that are not listed stay 0.
            ret = new int[SectionType.values().length];
            // Each assignment has its own catch. A NoSuchFieldError for one constant, thrown when
            // the enum at run time lacks it, skips only that slot and leaves it 0. For example,
            // SINA's slot gets 1 and QQ's slot gets 3.
            try {
                ret[SectionType.ALL.ordinal()] = 14;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.APPS.ordinal()] = 26;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.BEINGS_GROUP.ordinal()] = 19;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.CLOUD_FAVORITE.ordinal()] = 24;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.DOUBAN.ordinal()] = 28;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.EVERNOTE.ordinal()] = 32;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.EVERNOTE_INTERNATIONAL.ordinal()] = 31;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.GROUP.ordinal()] = 12;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.HOT.ordinal()] = 13;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.HOT_SECTION.ordinal()] = 25;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.HUABAN.ordinal()] = 34;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.INSTAPAPER.ordinal()] = 33;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.LOCAL_FAVORITE.ordinal()] = 23;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.NORMAL.ordinal()] = 10;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.NOVEL.ordinal()] = 16;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.NULL.ordinal()] = 27;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.POCKET.ordinal()] = 30;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.QQ.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.QQ_DEFINED.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.QQ_SPACE.ordinal()] = 5;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.RENREN.ordinal()] = 7;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.SINA.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.SINA_DEFINED.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.SOCIAL_GROUP.ordinal()] = 20;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.TAB.ordinal()] = 18;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.TAG.ordinal()] = 11;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.TENCENT.ordinal()] = 6;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.TOPIC.ordinal()] = 15;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.USER_DEFINED.ordinal()] = 21;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.WEIXIN.ordinal()] = 17;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.PELDEVO.ordinal()] = 8;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.XIANGUOFEED.ordinal()] = 9;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.PELDEVO_ACCOUNT.ordinal()] = 22;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[SectionType.YOUDAO.ordinal()] = 29;
            } catch (NoSuchFieldError e) {
            }
            // The cache is set only after every slot has been filled.
            sectionTypeOrdinals = ret;
        }
        // The cached array itself is returned, not a copy, so writing to it changes what every
        // later call sees.
        return ret;
    }
    
    // Lazily builds the lookup from ShareType ordinals to switch indices.
    private static int[] getShareTypeOrdinals() {
        // Uses the same scheme for ShareType. The table has ShareType.values().length slots; for
        // example, SINA_WEIBO's slot is set to 1 and SYSTEM_SHARE's to 20. Unlisted or missing
        // constants stay 0.
        int ret[] = shareTypeOrdinals;
        if (ret == null) {
            ret = new int[ShareType.values().length];
            try {
                ret[ShareType.DOUBAN_BROADCAST.ordinal()] = 14;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.EMAIL.ordinal()] = 19;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.EVERNOTE.ordinal()] = 11;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.EVERNOTE_INTERNATIONAL.ordinal()] = 12;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.HUABAN.ordinal()] = 15;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.INSTAPAPER.ordinal()] = 16;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.MULTI_SNS.ordinal()] = 18;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.NULL.ordinal()] = 21;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.POCKET.ordinal()] = 17;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.QQ.ordinal()] = 7;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.QQ_WEIBO.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.QQ_ZONE.ordinal()] = 8;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.RENREN.ordinal()] = 5;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.SINA_WEIBO.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.SYSTEM_SHARE.ordinal()] = 20;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.WEIXIN.ordinal()] = 6;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.WEIXIN_TIMELINE.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.PELDEVO_SHEQU.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.YIXIN.ordinal()] = 9;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.YIXIN_TIMELINE.ordinal()] = 10;
            } catch (NoSuchFieldError e) {
            }
            try {
                ret[ShareType.YOUDAO_NOTE.ordinal()] = 13;
            } catch (NoSuchFieldError e) {
            }
            // The table is cached after filling, and later calls return this same array.
            shareTypeOrdinals = ret;
        }
        return ret;
    }
}
