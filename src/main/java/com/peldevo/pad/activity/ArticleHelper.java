/*
 * Static helpers for the article detail screens. replaceImageUrls rewrites image URLs inside
 * article HTML. Cached images are pointed at the local content provider, and on mobile data in
 * some read modes the rest are swapped for a click-to-load placeholder. joinWithComma builds a
 * comma-separated string. showVoteToast handles a like or dislike: it updates the Item, records
 * the action for analytics, sends it to the server in the background when online, refreshes the
 * counts on a DetailActivity and shows a custom toast.
 */
package com.peldevo.pad.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.api.StatusApi;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.ImageContentProvider;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ArticleHelper {
    public static String cachedText;

    // Points cached images at the local provider; others get a click-to-load placeholder when enabled.
    public static String replaceImageUrls(String html, Context context) {
        String placeholderUrl;
        boolean usePlaceholder;
        ArrayList imageUrls = ContentUtils.extractImageUrls(html);
        int readMode = ConfigPrefs.getReadMode(context);
        ImageCache imagecache = ImageCache.getInstance();
        // Placeholders apply only on a mobile connection with read mode 0 or 2. On any other
        // connection or mode, uncached images keep their remote URLs.
        if (NetworkUtil.isMobileConnected() && (readMode == 0 || readMode == 2))
            usePlaceholder = true;
        else
            usePlaceholder = false;
        if (usePlaceholder) {
            // The placeholder image follows the theme: the day icon in day mode, the night icon
            // otherwise.
            if (ThemeManager.getInstance().isDayMode())
                placeholderUrl = (new StringBuilder())
                        .append("./xgimage/xg_default_icon_click.png")
                        .toString();
            else
                placeholderUrl = (new StringBuilder())
                        .append("./xgimage/night_xg_default_icon_click.png")
                        .toString();
        } else {
            // This null is never appended, because the loop reads placeholderUrl only when
            // usePlaceholder is true.
            placeholderUrl = null;
        }
        for (Iterator iterator = imageUrls.iterator(); iterator.hasNext();) {
            String url = (String) iterator.next();
            // A cached image takes precedence over the placeholder, so it is shown from disk even
            // on mobile data.
            if (imagecache.isFileCached(url)) {
                String localUri = ImageContentProvider.toImageUri(url);
                // String.replace swaps every occurrence of the URL in the HTML, not just the
                // first.
                html = html.replace(url, localUri);
            } else if (usePlaceholder) {
                // The text closes the quoted src value and adds autoload and ori-src attributes
                // that keep the original URL. For example, src="a.jpg" becomes
                // src="./xgimage/xg_default_icon_click.png" autoload="true" ori-src="a.jpg". This
                // relies on the URL sitting inside a double-quoted attribute.
                String placeholder = (new StringBuilder())
                        .append(placeholderUrl)
                        .append("\" autoload=\"true\" ori-src=\"")
                        .append(url).toString();
                html = html.replace(url, placeholder);
            }
        }

        return html;
    }

    /**
     * Skips null and empty values, and puts a comma after each kept value that is not at the last
     * index. For example, ["a", "", "b"] gives "a," at index 0, skips index 1 and adds "b" at the
     * last index, for "a,b".
     */
    public static String joinWithComma(ArrayList values) {
        StringBuilder stringbuilder = new StringBuilder();
        int size = values.size();
        for (int j = 0; j < size; j++) {
            String value = (String) values.get(j);
            if (!TextUtils.isEmpty(value)) {
                stringbuilder.append(value);
                if (j != size - 1)
                    stringbuilder.append(",");
            }
        }

        return stringbuilder.toString();
    }

    /**
     * Shows the vote feedback toast for item and, if the item has no vote yet, records the vote;
     * up selects a like rather than a dislike.
     */
    public static void showVoteToast(final BaseActivity activity, final Item item, final boolean up) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.detail_custom_toast, null);
        if (view != null) {
            ImageView imageview = (ImageView) view
                    .findViewById(R.id.toast_icon);
            TextView textview = (TextView) view
                    .findViewById(R.id.toast_text);
            // Through this method an item gets at most one vote. If it is already disliked or
            // liked, only a message is shown and no count or flag changes. The dislike check comes
            // first.
            if (item.isDisLiked()) {
                textview.setText("\u60A8\u5DF2\u8E29\u8FC7\uFF01");
                imageview.setVisibility(View.GONE);
            } else if (item.isLiked()) {
                textview.setText("\u60A8\u5DF2\u9876\u8FC7\uFF01");
                imageview.setVisibility(View.GONE);
            } else {
                textview.setTypeface(Typeface.defaultFromStyle(1));
                textview.setText("+1");
                if (up) {
                    imageview.setImageResource(R.drawable.icon_top_it);
                    // Counts and flags change locally first, so the page and later calls see the
                    // vote even if the server request below fails or is never sent.
                    item.setLikeNum(1 + item.getLikeNum());
                    item.setLiked(true);
                } else {
                    imageview
                            .setImageResource(R.drawable.icon_tread_it);
                    item.setDisLikeNum(1 + item.getDisLikeNum());
                    item.setDisLiked(true);
                }
                // Analytics and the server both get flag 1 for a like and 0 for a dislike.
                BehaviorCollector.recordArticleFlag(item.getItemId(),
                        up ? 1 : 0);
                // When offline, the vote is not sent to the server at all and stays only in the
                // local Item.
                if (NetworkUtil.isNetworkConnected())
                    (new BackgroundTask() {

                        public final void doTask() {
                            String itemId = item.getItemId();
                            int flag = up ? 1 : 0;
                            Map params = new HashMap();
                            params.put("status_id", itemId);
                            // The flag is sent as its decimal string, "1" or "0".
                            params.put("flag", (new StringBuilder()).append(
                                    flag).toString());
                            StatusApi.supportItem(params);
                        };
                    }).start();
                // Only the detail screens show the counts on the page.
                if (activity instanceof DetailActivity) {
                    DetailActivity detail = (DetailActivity) activity;
                    DetailView detailview = detail
                            .getDetailView();
                    detail.updateLikeCount(detailview);
                    detail.updateDislikeCount(detailview);
                }
            }
            Toast toast = new Toast(activity);
            toast.setView(view);
            toast.setGravity(17, 0, 0);
            toast.show();
        }
    }

}
