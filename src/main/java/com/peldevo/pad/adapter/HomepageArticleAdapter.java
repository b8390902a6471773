/*
 * Feeds the homepage activity timeline. Each Item becomes a row describing a comment, a repost or
 * an original post, with a label, an icon, timestamps and an optional proxied article image.
 * setItems replaces the list and appendItems extends it; both call notifyDataSetChanged so the
 * list redraws. getView reuses rows through a HomepageArticleHolder tag and reapplies theme
 * backgrounds and colors on every bind. The image loading placeholder is picked once in the
 * constructor from the day or night mode at that moment.
 */
package com.peldevo.pad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageLoader;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;

import java.util.ArrayList;

/**
 * 首页文章列表的适配器
 */
public final class HomepageArticleAdapter extends BaseAdapter {

    /** item容器 */
    private ArrayList items;

    /** 显示图片的高度 */
    private int imageHeight;

    /** 显示图片的宽度 */
    private int imageWidth;

    /** 布局解释器 */
    private LayoutInflater inflater;

    /** 图片下载器 */

    private ImageLoader imageLoader;

    /** 主题管理器 */
    private ThemeManager theme;
    /**
     * Drawable shown while an article image loads; fixed at construction, so a later day/night
     * switch does not change it for this adapter.
     */
    private int loadingBackground;
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public HomepageArticleAdapter(Activity activity, ArrayList items) {
	this.items = items;

	// Inflates from the application instance; the activity argument is only used for dimension
	// lookups.
	inflater = LayoutInflater.from(App.getInstance());
	imageLoader = ImageLoader.getInstance();

	imageHeight = activity.getResources().getDimensionPixelSize(
		R.dimen.list_item_article_image_height);
	imageWidth = activity.getResources().getDimensionPixelSize(
		R.dimen.list_item_article_image_width);

	theme = ThemeManager.getInstance();
	if (theme.isDayMode()) {
	    loadingBackground = R.drawable.image_loading_bg;
	} else {
	    loadingBackground = R.drawable.night_image_loading_bg;

	}
    }

    public final int getCount() {
	// Requires a non-null list.
	return items.size();
    }

    public final Object getItem(int position) {
	return items.get(position);
    }

    public final ArrayList getItems() {
	// Returns the live list, not a copy; outside changes reach the adapter but need
	// notifyDataSetChanged to be drawn.
	return items;
    }

    public final long getItemId(int position) {
	return position;
    }

    public final void appendItems(ArrayList moreItems) {
	// Grows the list passed in earlier in place, so whoever else holds that list sees the new
	// items too.
	items.addAll(moreItems);
	notifyDataSetChanged();
    }

    public final void setItems(ArrayList items) {
	// Swaps the reference rather than copying, so later changes to the caller's list show up here.
	this.items = items;
	notifyDataSetChanged();
    }


    /**
     * 填充每个item项显示的信息
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
	HomepageArticleHolder holder = null;
	Item item = (Item) items.get(position);

	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.list_homepage_article_row,
		    null);
	    holder = new HomepageArticleHolder(this);
	    holder.operType = (TextView) convertView.findViewById(R.id.oper_type);
	    holder.title = (TextView) convertView.findViewById(R.id.article_title);
	    holder.timeAuthor = (TextView) convertView.findViewById(R.id.article_timeauthor);
	    holder.articleImage = (ImageView) convertView.findViewById(R.id.article_image);

	    holder.retweetLayout = (RelativeLayout) convertView.findViewById(R.id.retweet_layout);
	    holder.operLayout = (RelativeLayout) convertView.findViewById(R.id.oper_layout);
	    holder.operIcon = (ImageView) convertView.findViewById(R.id.icon_oper_type);
	    holder.operTime = (TextView) convertView.findViewById(R.id.oper_time);
	    holder.operContent = (TextView) convertView.findViewById(R.id.oper_content);
	    convertView.setTag(holder);
	} else {
	    holder = (HomepageArticleHolder) convertView.getTag();
	}

	// Falls back from the article title to the author name and then to an empty string, so setText
	// never receives null.
	String title = item.getArticleTitle();
	if (title == null)
	    title = item.getAuthorName();
	if (title == null)
	    title = "";

	int type = item.getStatusType();
	// 1：评论 2：转发
	if (type == 1 || type == 2) {
	    holder.title.setText(title);
	    holder.operContent.setText(item.getContent());
	    holder.operContent.setVisibility(View.VISIBLE);
	    holder.timeAuthor.setVisibility(View.VISIBLE);
	    // Inside this branch, type 1 is a comment and anything else (here only 2) is a repost.
	    if (item.getStatusType() == 1) {
		holder.operType.setText("评论了");
		holder.operIcon.setImageResource(R.drawable.oper_comment);
	    } else {
		holder.operType.setText("转发了");
		holder.operIcon.setImageResource(R.drawable.oper_forword);
	    }
	} else {
	    // Any other status type is treated as an original post: the post content goes into the
	    // title view and the quoted-article lines are hidden.
	    holder.operType.setText("发表了");
	    holder.title.setText(item.getContent());
	    holder.operIcon.setImageBitmap(null);
	    holder.operIcon.setImageResource(R.drawable.oper_send);

	    // Hidden here and shown again in the branch above, because a recycled row may carry either
	    // state.
	    holder.operContent.setVisibility(View.GONE);
	    holder.timeAuthor.setVisibility(View.GONE);
	}

	holder.operTime.setText(TimeFormatter.formatTime(item.getTime()));

	// Joins the quoted author and formatted article time with two spaces; it is set even when the
	// view is hidden by the branch above.
	holder.timeAuthor.setText(item.getRetweetAuthorName()
		+ "  "
		+ TimeFormatter.formatTime(item.getArticleTime()));

	// Only a null path hides the image; any non-null path, including an empty one, goes through
	// ImageHelper.buildProxyUrl and the loader at the fixed list image size.
	if (item.getOriginalImagePath() != null) {
	    holder.articleImage.setVisibility(View.VISIBLE);
	    String imagePath = item.getOriginalImagePath();
	    imagePath = ImageHelper.buildProxyUrl(imagePath);
	    imageLoader.displayWithStyle(holder.articleImage,
		    imagePath, imageWidth, imageHeight, loadingBackground);
	} else {
	    holder.articleImage.setVisibility(View.GONE);
	}

	// Backgrounds and colors are reapplied on every bind, so recycled rows follow the current
	// theme.
	theme.setBackground(holder.operLayout, R.drawable.homepage_oper_type_background);
	theme.setBackground(holder.retweetLayout, R.drawable.homepage_retweet_background);

	theme.setTextColor(holder.operContent, R.color.row_title_text_color);
	theme.setTextColor(holder.operType, R.color.row_title_text_color);
	theme.setTextColor(holder.operTime, R.color.row_head_text_color);
	theme.setTextColor(holder.title, R.color.row_head_text_color);
	theme.setTextColor(holder.timeAuthor, R.color.row_subhead_text_color);

	return convertView;
    }
}
