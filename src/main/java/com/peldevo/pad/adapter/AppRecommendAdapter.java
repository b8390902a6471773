/*
 * Backs a list of recommended apps. Each row shows an Item's title, description, icon and an
 * optional wide description image, plus a button that passes the Item and the owning activity to
 * ActivityNavigator.shareItem. The constructor works out the pixel sizes used for every image
 * load, so the adapter must be built from an activity whose resources are ready. getView inflates
 * and themes a row once and caches its child views in a RowHolder tag. After that, recycled rows
 * only rebind text, images and the click listener.
 */
package com.peldevo.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public final class AppRecommendAdapter extends BaseAdapter {

    /**
     * Kept so the download button's click handler can hand it to ActivityNavigator.shareItem.
     */
    BaseActivity activity;
    /**
     * Raw list whose elements are cast to Item on every access; getCount treats a null list as
     * empty.
     */
    private ArrayList items;
    private LayoutInflater inflater;
    private ThemeManager theme;

    /** 描述图真实显示的宽度 */
    private int imageWidth = 0;
    /** 描述图显示的高度 */
    private int descImageHeight = 0;
    /** app图标的大小 */
    private int iconSize = 0;

    /**
     * Delegates to getAppItem, so the untyped and typed accessors always return the same Item.
     */
    public final Object getItem(int position) {
	return getAppItem(position);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public AppRecommendAdapter(BaseActivity activity, ArrayList items) {
	this.activity = activity;
	this.items = items;
	theme = ThemeManager.getInstance();
	inflater = LayoutInflater.from(activity);
	// Description images span the screen width minus four spacing_10 margins: on a 1280 px wide
	// screen with a 20 px spacing this gives 1280 - 80 = 1200 px.
	imageWidth = DeviceUtil.getPhysicalWidth((Context) activity) - activity.getResources().getDimensionPixelSize(R.dimen.spacing_10) * 4;

	descImageHeight = activity.getResources().getDimensionPixelSize(R.dimen.app_recommend_desp_image_height);

	iconSize = activity.getResources().getDimensionPixelSize(R.dimen.app_recommend_icon_size);
    }

    public final int getCount() {
	// A null list counts as zero rows, so the list shows nothing instead of failing.
	return items == null ? 0 : items.size();
    }

    /**
     * Unchecked cast; an element that is not an Item throws ClassCastException here.
     */
    public final Item getAppItem(int position) {
	return (Item) items.get(position);
    }

    public final long getItemId(int position) {
	// Ids follow positions, not items, so they change when the list is reordered.
	return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
	final Item item = getAppItem(position);
	RowHolder holder = null;
	// Theme colors and backgrounds are applied only when a row is first inflated, not on each
	// rebind of a recycled row.
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.list_item_app_row, null);
	    holder = new RowHolder();
	    holder.title = (TextView) convertView.findViewById(R.id.article_title);
	    holder.description = (TextView) convertView.findViewById(R.id.article_description);
	    holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download);
	    holder.iconImage = (ImageView) convertView.findViewById(R.id.app_icon_image);
	    holder.descImage = (ImageView) convertView.findViewById(R.id.app_desc_image);
	    holder.iconFrame = (ImageView) convertView.findViewById(R.id.app_icon_frame);
	    holder.divider = convertView.findViewById(R.id.app_divider);

	    // 设置字体与按钮等主题颜色
	    theme.setTextColor(holder.title, R.color.row_title_text_color);
	    theme.setTextColor(holder.description, R.color.app_recommend_desc_color);
	    theme.setTextColor(holder.downloadButton, R.color.detail_favtag_button_confirm);

	    theme.setBackground(convertView, R.drawable.bg_app_recommend);
	    theme.setBackground(holder.iconFrame, R.drawable.app_icon_frame);
	    theme.setBackground(holder.downloadButton, R.drawable.bg_favtag_confirm);
	    theme.setBackground(holder.divider, R.drawable.app_recommend_divider);
	    convertView.setTag(holder);

	} else {
	    holder = (RowHolder) convertView.getTag();
	}
	holder.title.setText(item.getArticleTitle());
	holder.description.setText(item.getArticleDesc());

	// The author avatar serves as the app icon, loaded as an iconSize square with
	// default_section_avatar as the fallback.
	String imagePath = item.getAuthorAvatar();
	ImageHelper.displayImageSized(imagePath, holder.iconImage, iconSize, iconSize, R.drawable.default_section_avatar);

	String descImgPath = item.getOriginalImagePath();
	// A null or empty path hides the image; the else branch sets VISIBLE again because a recycled
	// row may have been hidden before.
	if (TextUtils.isEmpty(descImgPath)) {
	    holder.descImage.setVisibility(View.GONE);
	} else {
	    // Wraps the path in an image proxy URL and appends the display height as the h parameter,
	    // so with descImageHeight 300 the URL ends in "&h=300".
	    descImgPath = "http://proxy.example/proxyImg_50.php?u=".concat(descImgPath).concat("&h=");
	    descImgPath = descImgPath.concat(String.valueOf(descImageHeight));
	    // The placeholder resource is resolved through the theme so day and night modes get their
	    // own default image.
	    int defaultId = theme.getThemedResource(R.drawable.app_recommend_default);
	    ImageHelper.displayImageSized(descImgPath, holder.descImage, imageWidth, descImageHeight, defaultId);
	    holder.descImage.setVisibility(View.VISIBLE);
	}

	// A new listener is set on every bind so the captured item matches the row's current position
	// after recycling.
	holder.downloadButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		ActivityNavigator.shareItem(item, activity);
	    }
	});

	return convertView;
    }

}
