/*
 * Builds one page of item boxes for a section, entirely in the constructor, leaving the finished
 * page in rootView. The grid size, orientation and section type come from App. layoutItems
 * converts each item's fractional Box to pixel bounds, for portrait directly or rotated in
 * landscape, and always draws one-pixel divider lines along inner edges. It then picks a layout by
 * item type: ad boxes, tweet balloons, or article boxes shaped by image availability and box
 * proportions. loadItemImage and bindAuthorInfo are per-item helpers, and item, box and layoutRes
 * are fields rewritten on every loop pass.
 */
package com.peldevo.pad.activity;

import android.content.res.Configuration;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Box;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;
import com.peldevo.widgets.RichTextView;

import java.util.ArrayList;

public final class SectionBoxLayoutBuilder
{
    private BaseActivity activity;
    /**
     * Layout picked for the current item; the tweet branch tests it afterwards to decide whether
     * author name and time are filled.
     */
    private int layoutRes = 0;

    /**
     * Any value other than portrait takes the rotated landscape mapping in layoutItems.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private ThemeManager themeHelper;
    /**
     * Finished page, available to the caller as soon as the constructor returns.
     */
    public View rootView;
    private AbsoluteLayout boxContainer;
    private ArrayList items;
    private Item item;
    /**
     * Pixel size of the item grid box; Box fractions are scaled by these.
     */
    private int pageHeight;
    private int pageWidth;
    private Box box;
    private SectionType sectionType;

    /**
     * All layout happens here. Every entry of items must be an Item because each is cast, and App
     * must have a current section.
     */
    public SectionBoxLayoutBuilder(BaseActivity activity, ArrayList items)
    {
        this.activity = activity;
        this.items = items;

        themeHelper = ThemeManager.getInstance();

        App app = App.getInstance();
        pageWidth = app.getItemGridBoxWidth();
        pageHeight = app.getItemGridBoxHeight();

        orientation = this.activity.getResources().getConfiguration().orientation;

        sectionType = App.getInstance().getCurrentSection().getSectionType();

        rootView = LayoutInflater.from(activity).inflate(R.layout.section_paged_view, null);
        boxContainer = (AbsoluteLayout) rootView.findViewById(R.id.box);

        // layout items in current page
        layoutItems(this.items);
    }

    private void layoutItems(ArrayList items)
    {
        int left;
        int top;
        int width;
        int height;
        float relativeWidth;
        float relativeHeight;

        float relativeLeft;
        float relativeTop;

        // Per item: pixel bounds, then divider lines, then the item view, added after its lines so
        // it draws over them.
        for (int i = 0; i < items.size(); ++i) {

            item = (Item) items.get(i);

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                // get view size
                box = item.getBox();

                relativeWidth = box.getWidth();
                relativeHeight = box.getHeight();

                relativeLeft = box.getPositionX();
                relativeTop = box.getPositionY();

                width = Math.round(pageWidth * relativeWidth);
                height = Math.round(pageHeight * relativeHeight);

                // get view location
                left = Math.round(pageWidth * relativeLeft);
                top = Math.round(pageHeight * relativeTop);

            } else {

                box = item.getBox();

                // Landscape rotates the Box: width and x become height and top, height and y
                // become width and left, and the vertical axis is flipped, e.g. positionX 0.1 with
                // width 0.4 on a 500-pixel page gives top (1 - 0.1 - 0.4) * 500 = 250.
                relativeHeight = box.getWidth();
                relativeWidth = box.getHeight();

                relativeTop = box.getPositionX();
                relativeLeft = box.getPositionY();

                width = Math.round(pageWidth * relativeWidth);
                height = Math.round(pageHeight * relativeHeight);

                // get view location
                left = Math.round(pageWidth * relativeLeft);
                top = Math.round((1.0f - relativeTop - relativeHeight) * pageHeight);

            }

            // Right and bottom edges, compared with the page size to find boxes touching the page
            // border.
            int rightLineX = left + width;
            int bottomLineY = top + height;

            // Item view bounds, later used as its layout params when it is added at the end of the
            // pass.
            AbsoluteLayout.LayoutParams lineParams = new AbsoluteLayout.LayoutParams(width,
                    height, left, top);

            // draw vertical borderline if necessary
            if (left != 0 && left != pageWidth) {

                // Lines are drawn for every section type: one marks the left edge of each box not
                // on the page's left or right border, shortened by the padding where it meets the
                // top or bottom page edge.
                int padding = activity.getResources().getDimensionPixelSize(
                        R.dimen.section_box_view_padding);

                int vertialLineX = left;

                int vertialLineStartY = top;
                int verticalLineHeight = height;
                if (top == 0) {
                    vertialLineStartY += padding;
                    verticalLineHeight -= padding;
                }

                if (bottomLineY == pageHeight) {
                    verticalLineHeight -= padding;
                }

                AbsoluteLayout.LayoutParams verticalLineParams = new AbsoluteLayout.LayoutParams(
                        1, verticalLineHeight, vertialLineX, vertialLineStartY);
                ImageView verticalLine = new ImageView(activity);

                themeHelper.setDrawable((View) verticalLine,
                        R.drawable.section_borderline_drawable);

                boxContainer.addView(verticalLine, verticalLineParams);

            }

            // draw horizontal border line if neccessary
            if (top != 0 && top != pageHeight) {

                // A horizontal line marks the top edge of each box below the first row, inset by
                // the padding at the left and right page edges.
                int padding = activity.getResources().getDimensionPixelSize(
                        R.dimen.section_box_view_padding);

                int horizontalLineWidth = width;
                int horizontalLineStartY = top;
                int horizontalLineStartX = left;
                if (left == 0) {
                    horizontalLineStartX += padding;
                    horizontalLineWidth -= padding;
                }

                if (rightLineX == pageWidth) {
                    horizontalLineWidth -= padding;
                }

                AbsoluteLayout.LayoutParams horizontalLineParams = new AbsoluteLayout.LayoutParams(
                        horizontalLineWidth, 1, horizontalLineStartX, horizontalLineStartY);
                ImageView horizontalLine = new ImageView(activity);

                themeHelper.setDrawable((View) horizontalLine,
                        R.drawable.section_borderline_drawable);

                boxContainer.addView(horizontalLine, horizontalLineParams);

            }

            // create view
            View view;

            // viewWidth is halved below for the right-image layout, which narrows the width used
            // to estimate title lines and the character budget.
            int viewHeight = lineParams.height;
            int viewWidth = lineParams.width;

            ItemType itemType = item.getItemType();
            // XG_ADS items use a single ad layout; its RichTextView, when present, binds the item
            // and is told whether an image can be loaded.
            if (itemType == ItemType.XG_ADS) {
                String imgUrl = ImageHelper.buildTweetImageUrl(item);

                layoutRes = R.layout.xg_box_view_top_ad;
                view = View.inflate(activity, layoutRes, null);

                // get view by id
                RichTextView reditemView = (RichTextView) view.findViewById(R.id.item_box);
                if (reditemView != null) {
                    boolean hasImg = ImageHelper.canLoadImage(imgUrl);
                    reditemView.bindItem(item, hasImg);
                }

                TextView item_title = (TextView) view.findViewById(R.id.item_title);
                String articleTitle = item.getArticleTitle();
                if (articleTitle != null) {
                    item_title.setText(articleTitle);
                }

                if (item.isRead()) {
                    themeHelper.setTextColor(item_title, R.color.subhead_color);
                } else {
                    themeHelper.setTextColor(item_title, R.color.head_color);
                }

                bindAuthorInfo(view, item);

            } else if (itemType == ItemType.TWEET_TEXT) {
                // creat an image balloon whether image is available or not
                String imageUrl = ImageHelper.buildTweetImageUrl(item);

                TextView content;
                // Tweets with an image use item_image_text_large; without one,
                // item_text_only_large with a line limit from the box height.
                if (ImageHelper.canLoadImage(imageUrl)) {
                    layoutRes = R.layout.item_image_text_large;
                    view = View.inflate(activity, layoutRes, null);

                    // get view by id
                    content = (TextView) view.findViewById(R.id.item_content);

                    // bind image
                    loadItemImage(view, imageUrl);

                } else {
                    layoutRes = R.layout.item_text_only_large;
                    view = View.inflate(activity, layoutRes, null);

                    // get view by id
                    content = (TextView) view.findViewById(R.id.item_content);

                    // measure item height and determine lines to display
                    float density = DeviceUtil.getDensity();
                    // Space left for text after 86 scaled by density plus 10 pixels, e.g. 300 - 86
                    // * 1.5 - 10 = 161 at density 1.5; the resulting line count is not capped.
                    int visibleHeight = (int) (viewHeight - 86 * density - 10);
                    int lineHeight = content.getLineHeight();
                    int maxLines = ScreenLayoutHelper.divideNonNegative(visibleHeight, lineHeight);
                    content.setMaxLines(maxLines);
                }

                // set tweet content
                if (item.getRetweetContent() != null) {
                    // Retweet content, when present, is shown instead of the item's own content.
                    content.setText(item.getRetweetContent());
                } else {
                    content.setText(item.getContent());
                }

                // setup different balloon according to the existence of
                // image
                if (layoutRes == R.layout.item_text_only_large) {
                    // Only the text-only layout gets an explicit text color, author name and tweet
                    // time here.
                    themeHelper.setTextColor(content, R.color.section_text_color);

                    // set author name
                    TextView authorName = (TextView) view.findViewById(R.id.author_name);
                    authorName.setText(item.getAuthorName());

                    // set tweet time
                    TextView timeView = (TextView) view.findViewById(R.id.item_time);
                    timeView.setText(TimeFormatter.formatTime(item.getTime()));

                }

                ImageView authorAvatarView = (ImageView) view.findViewById(R.id.author_avatar);
                // The avatar starts with the default icon drawable and is then passed to
                // ImageHelper.displayImage with the author's avatar.
                themeHelper.setDrawable(authorAvatarView,
                        R.drawable.icon_custom_defaut);
                ImageHelper.displayImage(item.getAuthorAvatar(), authorAvatarView);

            } else {
                // creat an image balloon whether image is available or not
                String imageUrl = ImageHelper.buildTweetImageUrl(item);

                String title = item.getArticleTitle();
                String content = null;

                int imageHeight = item.getImageHeight();
                int imageWidth = item.getImageWidth();

                TextView titleView;
                TextView contentView;
                int contentHeight = 0;
                // Article boxes: text only without a loadable image; a box taller than wide stacks
                // the image over the text; otherwise the image sits beside the text.
                if (!ImageHelper.canLoadImage(imageUrl)) {
                    layoutRes = R.layout.xg_box_view_text;
                    contentHeight = viewHeight
                            - activity.getResources().getDimensionPixelSize(
                                    R.dimen.section_box_view_padding) * 2;
                    view = View.inflate(activity, layoutRes, null);

                } else if (viewHeight > viewWidth) {

                    // Image aspect decides the stacked layout: images at most 1.4 times as wide as
                    // tall get xg_box_view_top_2 with half the box height for text, wider ones get
                    // xg_box_view_top with 60 percent. For example, 1000 by 600 is wide since 600
                    // * 1.4 = 840 < 1000, and a negative imageHeight also takes xg_box_view_top.
                    if (imageHeight >= 0 && !(imageHeight * 1.4 < imageWidth)) {
                        layoutRes = R.layout.xg_box_view_top_2;

                        contentHeight = (int) (0.5 * viewHeight
                                - activity.getResources().getDimensionPixelSize(
                                        R.dimen.section_box_view_padding) * 2);

                    } else {
                        layoutRes = R.layout.xg_box_view_top;

                        contentHeight = (int) (0.6 * viewHeight
                                - activity.getResources().getDimensionPixelSize(
                                        R.dimen.section_box_view_padding) * 2);
                    }

                    view = View.inflate(activity, layoutRes, null);

                    // bind image
                    loadItemImage(view, imageUrl);

                } else {

                    // Portrait images go on the right, with the text width halved; other images
                    // use the left layout at full width.
                    if (imageHeight > imageWidth) {
                        layoutRes = R.layout.xg_box_view_right;
                        viewWidth = viewWidth / 2;
                    } else {
                        layoutRes = R.layout.xg_box_view_left;
                    }

                    contentHeight = viewHeight
                            - activity.getResources().getDimensionPixelSize(
                                    R.dimen.section_box_view_padding) * 2;
                    view = View.inflate(activity, layoutRes, null);

                    // bind image
                    loadItemImage(view, imageUrl);

                }

                titleView = (TextView) view.findViewById(R.id.item_title);
                contentView = (TextView) view.findViewById(R.id.item_content);

                // article description
                content = item.getArticleDesc();

                // set title
                if (title != null) {
                    titleView.setText(title);
                }

                // content text view must fill the left space

                int titleLines = (int) FloatMath.ceil(titleView.getPaint().measureText(
                        title != null ? title : "")
                        / (viewWidth - activity.getResources().getDimensionPixelSize(
                                R.dimen.section_box_view_padding)
                                * 2));
                // titleLines is the title's drawn width over the box width less padding on both
                // sides, rounded up and capped at 3, e.g. 700 pixels of text in a 320-pixel box
                // with padding 10 gives ceil(700 / 300) = 3.
                if (titleLines > 3) {
                    titleLines = 3;
                }

                titleView.setMaxLines(titleLines);

                // Height reserved for the title, taken out of contentHeight when counting
                // description rows.
                int titleHeight = titleLines * titleView.getLineHeight();

                // measure item height and determine lines to display
                int lineHeight = contentView.getLineHeight();
                int visibleRowCount = ScreenLayoutHelper.getVisibleRowCount(contentHeight,
                        lineHeight, titleHeight, activity);

                contentView.setLines(visibleRowCount);

                // Rough character budget of rows times width over text size, e.g. 4 rows in a
                // 300-pixel box at text size 20 gives 60 characters for ContentUtils.truncate.
                int itemviewCharacterNum = (int) (visibleRowCount * viewWidth / contentView.getTextSize());
                // truncate article content
                if (content != null) {
                    contentView.setText(ContentUtils.truncate(content, itemviewCharacterNum));
                }

                // Read items draw both title and description in the subhead color.
                if (item.isRead()) {
                    themeHelper.setTextColor(titleView, R.color.subhead_color);
                    themeHelper.setTextColor(contentView, R.color.subhead_color);
                } else {
                    themeHelper.setTextColor(titleView, R.color.head_color);
                    themeHelper.setTextColor(contentView, R.color.section_text_color);
                }

                bindAuthorInfo(view, item);

            }

            view.setOnClickListener(new ItemClickListener(item, activity));

            boxContainer.addView(view, lineParams);

            // send advertisement show record
            if (item.getItemType() == ItemType.ADS_ARTICLE) {
                // An impression record goes out only for ADS_ARTICLE items, after the view is
                // added; XG_ADS items send none here.
                Advertisement.sendUrl(item.getList_show());
            }

        }
    }

    /**
     * Binds item_image only when the layout contains one, using the size from
     * ImageHelper.getAvatarSize and a loading background chosen by night mode.
     */
    private void loadItemImage(View view, String imageUrl)
    {
        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);

        if (imageView != null) {
            int[] avatarSize = ImageHelper.getAvatarSize();
            int defaultResId = R.drawable.night_image_loading_bg;
            if (!themeHelper.isNightMode()) {
                defaultResId = R.drawable.image_loading_bg;
            }
            ImageHelper.displayBackgroundImage(imageUrl, imageView, avatarSize[0], avatarSize[1],
                    defaultResId);
        }
    }

    /**
     * Fills the author avatar, name and time views for ad and article layouts.
     */
    private void bindAuthorInfo(View parentView, Item item)
    {
        TextView pictureTextAuthorName = (TextView) parentView.findViewById(R.id.author_name);
        ImageView pictureTextAuthorAvatar = (ImageView) parentView
                .findViewById(R.id.author_avatar);
        TextView pictureTextItemTime = (TextView) parentView.findViewById(R.id.item_time);

        // The avatar is loaded only when the section type is null or isWeibo holds; every other
        // section hides it.
        if (sectionType != null && !sectionType.isWeibo()) {
            pictureTextAuthorAvatar.setVisibility(View.GONE);
        } else {
            // set author avatar if needed
            ImageManager.load(item.getAuthorAvatar(), pictureTextAuthorAvatar);
        }
        // XIANGUOFEED sections hide the author name; others show it in the subhead color.
        if (sectionType == SectionType.XIANGUOFEED) {
            pictureTextAuthorName.setVisibility(View.GONE);
        } else {
            // set author name
            pictureTextAuthorName.setText(item.getAuthorName());
            themeHelper.setTextColor(pictureTextAuthorName, R.color.subhead_color);
        }

        // set item time if needed
        if (pictureTextItemTime != null) {
            // Time is set only when the layout includes an item_time view.
            pictureTextItemTime.setText(item.getCreateTimeDisplay());
            themeHelper.setTextColor(pictureTextItemTime, R.color.item_time_color);
        }
    }
}
