/*
 * Binds a list of Item objects to rows in one of three layouts chosen by item type: the top ad
 * with a big picture, tweets, and everything else as articles. setItems keeps the caller's list
 * and records the first top-ad position. getView inflates a layout only for a new row, then always
 * rewrites the text, colours, image and background, so recycled rows carry nothing over. The
 * placeholder drawable follows the theme only after refreshPlaceholders.
 */
package com.peldevo.pad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.image.ImageLoader;
import com.peldevo.pad.R;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表的适配器。一行一篇文章，微博另用一种行，置顶广告（XG_ADS）用大图行。
 */
public final class ItemListAdapter extends BaseAdapter {

    /** Row of the top ad (XG_ADS), -1 when the list has none. Rows after it map to item - 1. */
    public int adPosition = -1;

    /**
     * Holds Item objects and is shared with the caller, so the caller's changes show after
     * notifyDataSetChanged.
     */
    private List items;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private final ThemeManager theme;
    private final int imageWidth;
    private final int imageHeight;
    /**
     * Drawable id shown while an image loads. It is fixed at construction and by
     * refreshPlaceholders, so a theme switch needs that call before the rows redraw.
     */
    private int loadingBackground;

    public ItemListAdapter(Activity activity, SectionData sectionData) {
        inflater = LayoutInflater.from(activity);
        imageLoader = ImageLoader.getInstance();
        theme = ThemeManager.getInstance();
        imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.list_item_article_image_width);
        imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.list_item_article_image_height);
        refreshPlaceholders();
        // A missing section or item list gives an empty list, so getCount returns 0 instead of
        // failing.
        setItems(sectionData != null && sectionData.getItems() != null ? sectionData.getItems() : new ArrayList());
    }

    /** Takes the list itself (no copy) and finds the top ad row again. */
    public final void setItems(List items) {
        this.items = items;
        adPosition = -1;
        // Only the first XG_ADS item counts: ads at 3 and 7 give adPosition 3. Null entries are
        // skipped.
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.get(i);
            if (item != null && item.getItemType() == ItemType.XG_ADS) {
                adPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public final List getItems() {
        return items;
    }

    public final void clearItems() {
        setItems(new ArrayList());
    }

    /** Picks the loading placeholder of the current day or night mode. */
    public final void refreshPlaceholders() {
        loadingBackground = theme.isDayMode() ? R.drawable.image_loading_bg : R.drawable.night_image_loading_bg;
    }

    public final Item itemAt(int position) {
        return (Item) items.get(position);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final int getViewTypeCount() {
        // getItemViewType returns 0 to 2, so ListView keeps three recycling pools and hands each
        // row a convertView of its own layout.
        return 3;
    }

    /** 0 article (also inline ads), 1 tweet, 2 top ad. */
    public final int getItemViewType(int position) {
        ItemType type = itemAt(position).getItemType();
        if (type == ItemType.XG_ADS) {
            return 2;
        }
        return (type == ItemType.TWEET_TEXT || type == ItemType.TWEET_LINK) ? 1 : 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        Item item = itemAt(position);
        int viewType = getItemViewType(position);
        // A non-null convertView comes from the same view type, so its layout already fits.
        if (convertView == null) {
            int layout = viewType == 2 ? R.layout.list_item_ad_big_picture_article_row
                    : viewType == 1 ? R.layout.list_item_tweet_row : R.layout.list_item_article_row_2;
            convertView = inflater.inflate(layout, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.article_title);
        TextView timeAuthor = (TextView) convertView.findViewById(R.id.article_timeauthor);
        ImageView image = (ImageView) convertView.findViewById(R.id.article_image);

        // Tweets show their content in the title view and the other rows show the article title. A
        // null becomes empty text so that a recycled row's old text is cleared.
        String text = viewType == 1 ? item.getContent() : item.getArticleTitle();
        title.setText(text != null ? text : "");
        theme.setTextColor(title, viewType == 1 ? R.color.list_item_tweet_content_color : R.color.list_item_title_color);
        // Null-checked because this view may be absent from the inflated layout.
        if (timeAuthor != null) {
            String author = viewType == 1 ? item.getAuthorName() : item.getArticleAuthorName();
            // An author "A" gives "A" followed by two spaces and the formatted time. With no
            // author, only the time shows.
            timeAuthor.setText((author != null ? author + "  " : "") + TimeFormatter.formatTime(item.getTime()));
            theme.setTextColor(timeAuthor, R.color.list_item_subtitle_color);
        }
        // The top ad builds its URL from the item and loads it directly. Other rows load the
        // original image path through buildProxyUrl.
        String imagePath = viewType == 2 ? ImageHelper.buildTweetImageUrl(item) : item.getOriginalImagePath();
        if (imagePath != null) {
            image.setVisibility(View.VISIBLE);
            imageLoader.displayWithStyle(image, viewType == 2 ? imagePath : ImageHelper.buildProxyUrl(imagePath),
                    imageWidth, imageHeight, loadingBackground);
        } else {
            // Hidden so that a recycled row without an image shows no leftover picture.
            image.setVisibility(View.GONE);
        }
        theme.setBackground(convertView, R.drawable.row_background);
        return convertView;
    }
}
