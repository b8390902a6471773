/*
 * Builds one page of item boxes for list-style sections, entirely inside the constructor, so
 * rootView is complete as soon as the object exists. The constructor reads the grid box size,
 * screen orientation and current section type from App, inflates section_paged_view and lays every
 * item into its AbsoluteLayout. layoutItems turns each item's fractional Box into pixel bounds and
 * adds one-pixel divider lines along inner edges. It then inflates a layout chosen by section
 * type, item type, image availability and box shape, calling loadItemImage and measureTitleHeight
 * as helpers. The fields item, box and layoutRes are overwritten on each loop pass rather than
 * passed between methods.
 */
package com.peldevo.pad.activity;

import android.content.res.Configuration;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Box;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;

import java.util.ArrayList;

public final class ListSectionBoxLayoutBuilder
{
    private BaseActivity activity;
    /**
     * Layout resource picked for the current item; the tweet branch compares it afterwards to
     * decide which extra fields to fill, so it must be assigned before those checks.
     */
    private int layoutRes = 0;

    /**
     * Read from the configuration in the constructor; any value other than portrait takes the
     * landscape path that rotates the Box axes.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private ThemeManager themeHelper;
    /**
     * The inflated page, public so the caller can attach it once the constructor has filled it.
     */
    public View rootView;
    private AbsoluteLayout boxContainer;
    private ArrayList items;
    /**
     * Current item and its Box, rewritten on every pass of layoutItems.
     */
    private Item item;
    /**
     * Pixel size of the item grid box from App; every Box fraction is multiplied by one of these.
     */
    private int pageHeight;
    private int pageWidth;
    private Box box;
    /**
     * Looked up once from the current section; it decides both whether divider lines are drawn and
     * which family of item layouts is used.
     */
    private SectionType sectionType;

    /**
     * text background
     */
    private int backgroundResIds[] = {
            R.drawable.item_text_background_1, R.drawable.item_text_background_2,
            R.drawable.item_text_background_3, R.drawable.item_text_background_4
    };

    /**
     * Counts text-only tweet boxes laid out so far; it advances only in that branch, so other item
     * kinds do not use up a background.
     */
    private int backgroundCursor;
    /**
     * Added to the cursor so the rotation through backgroundResIds starts at
     * initialBackgroundIndex instead of the first drawable.
     */
    private int backgroundOffset;

    /**
     * All layout happens here, so there is nothing further to call. Every entry of items must be
     * an Item because each is cast, and App must have a current section.
     */
    public ListSectionBoxLayoutBuilder(BaseActivity activity, ArrayList items,
            int initialBackgroundIndex)
    {
        this.activity = activity;
        this.backgroundOffset = initialBackgroundIndex;
        this.items = items;

        themeHelper = ThemeManager.getInstance();

        App app = App.getInstance();
        pageWidth = app.getItemGridBoxWidth();
        pageHeight = app.getItemGridBoxHeight();

        orientation = this.activity.getResources().getConfiguration().orientation;

        backgroundCursor = 0;

        sectionType = App.getInstance().getCurrentSection().getSectionType();

        rootView = LayoutInflater.from(activity).inflate(R.layout.section_paged_view, null);
        // Every item view and divider line is added to this container at absolute pixel positions.
        boxContainer = (AbsoluteLayout) rootView.findViewById(R.id.box);

        // layout items in current page
        layoutItems(this.items);
    }

    /**
     * Places items in list order; for each one the divider lines are added first and the item view
     * last, so the view is drawn over its own lines.
     */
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

        for (int i = 0; i < items.size(); ++i) {

            item = (Item) items.get(i);

            // Portrait maps Box fractions directly, e.g. width 0.5 and positionX 0.25 on an
            // 800-pixel page give width 400 and left 200.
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

                // Landscape rotates the Box: its width and x position become height and top, its
                // height and y position become width and left, and the vertical axis is flipped.
                box = item.getBox();

                relativeHeight = box.getWidth();
                relativeWidth = box.getHeight();

                relativeTop = box.getPositionX();
                relativeLeft = box.getPositionY();

                width = Math.round(pageWidth * relativeWidth);
                height = Math.round(pageHeight * relativeHeight);

                // get view location
                left = Math.round(pageWidth * relativeLeft);
                // Flipped mapping: positionX 0.25 with box width 0.5 and pageHeight 600 gives top
                // (1 - 0.25 - 0.5) * 600 = 150 and height 300, so the box spans 150 to 450.
                top = Math.round((1.0f - relativeTop - relativeHeight) * pageHeight);

            }

            // Right and bottom edges in pixels, compared with the page size to find boxes that
            // touch the page border.
            int rightLineX = left + width;
            int bottomLineY = top + height;

            // Bounds of the item view; also read back below as viewWidth and viewHeight and used
            // when the view is added.
            AbsoluteLayout.LayoutParams lineParams = new AbsoluteLayout.LayoutParams(width,
                    height, left, top);

            // draw vertical borderline if necessary
            if (left != 0 && left != pageWidth) {

                // A vertical line marks the left edge of each box not on the left or right page
                // border, so each interior boundary gets one line drawn by the box to its right.
                int padding = activity.getResources().getDimensionPixelSize(
                        R.dimen.section_box_view_padding);

                int vertialLineX = left;

                int vertialLineStartY = top;
                int verticalLineHeight = height;
                // The line is inset by the padding where it meets the top or bottom page edge,
                // e.g. padding 10 on a box filling a 300-pixel-high page gives a line starting at
                // 10 with height 280.
                if (top == 0) {
                    vertialLineStartY += padding;
                    verticalLineHeight -= padding;
                }

                if (bottomLineY == pageHeight) {
                    verticalLineHeight -= padding;
                }

                // Sections where isWeibo, isWeiboDefined or isFavorite holds get no divider lines,
                // though the geometry above is still computed.
                if (!sectionType.isWeibo() && !sectionType.isWeiboDefined()
                        && !sectionType.isFavorite()) {
                    AbsoluteLayout.LayoutParams verticalLineParams = new AbsoluteLayout.LayoutParams(
                            1, verticalLineHeight, vertialLineX, vertialLineStartY);
                    ImageView verticalLine = new ImageView(activity);

                    themeHelper.setDrawable((View) verticalLine,
                            R.drawable.section_borderline_drawable);

                    boxContainer.addView(verticalLine, verticalLineParams);
                }

            }

            // draw horizontal border line if neccessary
            if (top != 0 && top != pageHeight) {

                // A horizontal line marks the top edge of each box below the first row, inset by
                // the padding where it meets the left or right page edge.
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

                if (!sectionType.isWeibo() && !sectionType.isWeiboDefined()
                        && !sectionType.isFavorite()) {
                    AbsoluteLayout.LayoutParams horizontalLineParams = new AbsoluteLayout.LayoutParams(
                            horizontalLineWidth, 1, horizontalLineStartX, horizontalLineStartY);
                    ImageView horizontalLine = new ImageView(activity);

                    themeHelper.setDrawable((View) horizontalLine,
                            R.drawable.section_borderline_drawable);

                    boxContainer.addView(horizontalLine, horizontalLineParams);
                }
            }

            // create view
            View view;

            // viewWidth may be halved below for the right-image layout, which only changes the
            // width used to measure the title.
            int viewHeight = lineParams.height;
            int viewWidth = lineParams.width;

            // tweet balloons carry their own author info
            boolean showAuthorInfo = true;

            ItemType itemType = item.getItemType();
            // Balloon layouts serve isWeibo, isWeiboDefined and isFavorite sections plus any
            // TWEET_TEXT item; inside, ARTICLE items get article balloons and every other item
            // type a tweet balloon.
            if (sectionType.isWeibo() || sectionType.isWeiboDefined()
                    || sectionType.isFavorite() || itemType == ItemType.TWEET_TEXT) {

                // Without a loadable image the article balloon shows title and description sized
                // to fit; with one, only the title is set next to the image.
                if (itemType == ItemType.ARTICLE) {
                    String imageUrl = ImageHelper.buildTweetImageUrl(item);

                    // creat an image balloon whether image is available or not
                    String title = item.getArticleTitle();
                    String content;

                    TextView contentView;
                    TextView titleView;
                    int visibleRowCount;
                    int lineHeight;

                    if (!ImageHelper.canLoadImage(imageUrl)) {

                        layoutRes = R.layout.item_text_article;
                        // Box height less the padding above and below, the space the title and
                        // description share.
                        int contentHeight = viewHeight
                                - activity.getResources().getDimensionPixelSize(
                                        R.dimen.section_box_view_padding) * 2;
                        view = View.inflate(activity, layoutRes, null);

                        contentView = (TextView) view.findViewById(R.id.item_content);
                        content = item.getArticleDesc();

                        titleView = (TextView) view.findViewById(R.id.item_title);

                        int titleHeight = measureTitleHeight(titleView, title, viewWidth);

                        // measure item height and determine lines to display
                        lineHeight = contentView.getLineHeight();
                        // Row count for the description after the title's height is removed from
                        // contentHeight; setLines fixes the view to exactly that many rows.
                        visibleRowCount = ScreenLayoutHelper.getVisibleRowCount(contentHeight,
                                lineHeight, titleHeight, activity);

                        contentView.setLines(visibleRowCount);

                        if (content != null) {
                            contentView.setText(content);
                        }

                    } else {
                        layoutRes = R.layout.item_image_article;

                        view = View.inflate(activity, layoutRes, null);

                        titleView = (TextView) view.findViewById(R.id.item_title);

                        // bind image
                        loadItemImage(view, imageUrl);

                        themeHelper.setDrawable(
                                (FrameLayout) view.findViewById(R.id.item_image_frame_layout),
                                R.drawable.item_image_frame);
                    }

                    // set title
                    if (title != null) {

                        titleView.setText(title);
                    }

                    themeHelper.setDrawable(view.findViewById(R.id.xg_box_layout),
                            R.drawable.item_frame_background);
                    themeHelper.setTextColor(titleView, R.color.section_text_color);

                } else {
                    // creat an image balloon whether image is available or not
                    String imageUrl = ImageHelper.buildTweetImageUrl(item);

                    TextView content;
                    // Tweets with an image use item_image_text; without one they use
                    // item_text_only with a rotating background and a line limit.
                    if (ImageHelper.canLoadImage(imageUrl)) {
                        layoutRes = R.layout.item_image_text;
                        view = View.inflate(activity, layoutRes, null);

                        // get view by id
                        content = (TextView) view.findViewById(R.id.item_content);

                        // bind image
                        loadItemImage(view, imageUrl);

                        themeHelper.setTextColor(content, R.color.section_text_color);

                    } else {
                        layoutRes = R.layout.item_text_only;
                        view = View.inflate(activity, layoutRes, null);

                        // get view by id
                        content = (TextView) view.findViewById(R.id.item_content);

                        // Rotation example: with initial index 3, the first text-only tweet uses
                        // drawable 3, the next wraps to 0, then 1.
                        int backgroundIndex = (backgroundOffset + backgroundCursor)
                                % backgroundResIds.length;
                        backgroundCursor++;
                        content.setBackgroundResource(backgroundResIds[backgroundIndex]);

                        // measure item height and determine lines to display
                        float density = DeviceUtil.getDensity();
                        // Height left for text after a fixed allowance of 140 scaled by density
                        // plus 10 pixels, e.g. 400 - 140 * 2.0 - 10 = 110 at density 2.
                        int visibleHeight = (int) (viewHeight - 140 * density - 10);
                        int lineHeight = content.getLineHeight();
                        int maxLines = ScreenLayoutHelper.divideNonNegative(visibleHeight,
                                lineHeight);

                        // Text-only tweets never show more than four lines, however tall the box
                        // is.
                        if (maxLines > 4) {
                            maxLines = 4;
                        }

                        content.setMaxLines(maxLines);

                        themeHelper.setTextColor(content,
                                R.color.normal_tweet_text_color);
                    }

                    // set tweet content
                    if (item.getRetweetContent() != null) {
                        // Retweet content, when present, is shown instead of the item's own
                        // content.
                        content.setText(item.getRetweetContent());
                    } else {
                        content.setText(item.getContent());
                    }

                    // setup different balloon according to the existence of
                    // image

                    themeHelper.setDrawable(view.findViewById(R.id.xg_box_layout),
                            R.drawable.item_frame_background);

                    themeHelper.setDrawable(
                            (FrameLayout) view.findViewById(R.id.item_image_frame_layout),
                            R.drawable.item_image_frame);

                    // Author name and tweet time are filled in only for the text-only layout.
                    if (layoutRes == R.layout.item_image_text) {

                    } else if (layoutRes == R.layout.item_text_only) {
                        // set author name
                        TextView authorName = (TextView) view.findViewById(R.id.author_name);
                        authorName.setText(item.getAuthorName());
                        themeHelper.setTextColor(authorName, R.color.section_text_color);

                        // set tweet time
                        TextView timeView = (TextView) view.findViewById(R.id.item_time);
                        timeView.setText(TimeFormatter.formatTime(item.getTime()));
                        themeHelper.setTextColor(timeView, R.color.item_time_color);
                    }

                    ImageView listAuthorAvatarView = (ImageView) view
                            .findViewById(R.id.author_avatar);
                    themeHelper.setDrawable(listAuthorAvatarView,
                            R.drawable.list_default_avatar);

                    // The avatar placeholder follows the theme, with separate default drawables
                    // for day and night.
                    if (!themeHelper.isNightMode()) {
                        ImageHelper.displayImageOrPlaceholder(item.getAuthorAvatar(),
                                listAuthorAvatarView, R.drawable.list_default_avatar);
                    } else {
                        ImageHelper.displayImageOrPlaceholder(item.getAuthorAvatar(),
                                listAuthorAvatarView, R.drawable.night_list_default_avatar);
                    }

                    // The balloon has set its own author details, so the shared author block after
                    // the branches is skipped.
                    showAuthorInfo = false;
                }

            } else {

                // Article boxes for all other sections, laid out by image availability and box
                // shape.
                String imgUrl = ImageHelper.buildTweetImageUrl(item);
                String title = item.getArticleTitle();

                int imageHeight = item.getImageHeight();
                int imageWidth = item.getImageWidth();

                TextView titleView;
                // No loadable image gives a text-only layout; with an image, a box no taller than
                // wide puts the image beside the text, and a taller box uses xg_box_view_top_3.
                if (!ImageHelper.canLoadImage(imgUrl) || viewHeight <= viewWidth) {

                    int contentHeight;
                    if (!ImageHelper.canLoadImage(imgUrl)) {
                        layoutRes = R.layout.xg_box_view_text;
                        contentHeight = viewHeight
                                - activity.getResources().getDimensionPixelSize(
                                        R.dimen.section_box_view_padding) * 2;
                        view = View.inflate(activity, layoutRes, null);
                    } else if (imageHeight > imageWidth) {
                        // Portrait images use the right-image layout, and the title is then
                        // measured against half the box width, the side left for text.
                        layoutRes = R.layout.xg_box_view_right;
                        contentHeight = viewHeight
                                - activity.getResources().getDimensionPixelSize(
                                        R.dimen.section_box_view_padding) * 2;
                        viewWidth = viewWidth / 2;
                        view = View.inflate(activity, layoutRes, null);

                        // bind image
                        loadItemImage(view, imgUrl);
                    } else {
                        layoutRes = R.layout.xg_box_view_left;
                        contentHeight = viewHeight
                                - activity.getResources().getDimensionPixelSize(
                                        R.dimen.section_box_view_padding) * 2;

                        view = View.inflate(activity, layoutRes, null);

                        // bind image
                        loadItemImage(view, imgUrl);
                    }

                    TextView contentView = (TextView) view.findViewById(R.id.item_content);
                    String content = item.getArticleDesc();
                    titleView = (TextView) view.findViewById(R.id.item_title);

                    int titleHeight = measureTitleHeight(titleView, title, viewWidth);

                    // measure item height and determine lines to display
                    int lineHeight = contentView.getLineHeight();
                    int viewRowCount = ScreenLayoutHelper.getVisibleRowCount(contentHeight,
                            lineHeight, titleHeight, activity);

                    contentView.setLines(viewRowCount);

                    if (content != null) {
                        contentView.setText(content);
                    }

                    // Read items draw their description in the subhead color instead of the normal
                    // text color.
                    if (item.isRead()) {
                        themeHelper.setTextColor(contentView, R.color.subhead_color);
                    } else {
                        themeHelper.setTextColor(contentView, R.color.section_text_color);
                    }

                } else {
                    // Tall box with an image: only the title and the image are bound.
                    layoutRes = R.layout.xg_box_view_top_3;
                    view = View.inflate(activity, layoutRes, null);

                    titleView = (TextView) view.findViewById(R.id.item_title);

                    // bind image
                    loadItemImage(view, imgUrl);
                }

                // set title
                if (title != null) {

                    titleView.setText(title);
                }

                if (item.isRead()) {
                    themeHelper.setTextColor(titleView, R.color.subhead_color);

                } else {
                    themeHelper.setTextColor(titleView, R.color.head_color);
                }
            }

            // Shared author block: the avatar loads for null, isWeibo, isWeiboDefined or
            // isFavorite section types and is hidden otherwise, the name is hidden for
            // XIANGUOFEED, and the time is set only when the layout has an item_time view.
            if (showAuthorInfo) {
                TextView listAuthorNameView = (TextView) view.findViewById(R.id.author_name);
                ImageView listAuthorAvatarView = (ImageView) view.findViewById(R.id.author_avatar);
                TextView listItemTimeView = (TextView) view.findViewById(R.id.item_time);

                if (sectionType == null || sectionType.isWeibo()
                        || sectionType.isWeiboDefined() || sectionType.isFavorite()) {
                    // set author avatar if needed
                    ImageManager.load(item.getAuthorAvatar(), listAuthorAvatarView);
                } else {
                    listAuthorAvatarView.setVisibility(View.GONE);
                }

                if (sectionType == SectionType.XIANGUOFEED) {
                    listAuthorNameView.setVisibility(View.GONE);
                } else {
                    // set author name
                    listAuthorNameView.setText(item.getAuthorName());
                    themeHelper.setTextColor(listAuthorNameView, R.color.subhead_color);
                }

                // set item time if needed
                if (listItemTimeView != null) {
                    listItemTimeView.setText(item.getCreateTimeDisplay());
                    themeHelper.setTextColor(listItemTimeView, R.color.item_time_color);
                }
            }

            // Each box opens its item through ItemClickListener, and the view is added with the
            // pixel bounds computed at the top of the pass.
            view.setOnClickListener(new ItemClickListener(item, activity));

            boxContainer.addView(view, lineParams);

        }
    }

    /**
     * Fills item_image only when the inflated layout has one, passing the size from
     * ImageHelper.getAvatarSize and a loading background chosen by night mode; layouts without
     * that view are left untouched.
     */
    private void loadItemImage(View parentView, String itemImgUrl)
    {
        ImageView itemImageView = (ImageView) parentView.findViewById(R.id.item_image);

        if (itemImageView != null) {
            int[] avatarSize = ImageHelper.getAvatarSize();
            int defaultResId = R.drawable.night_image_loading_bg;
            if (!themeHelper.isNightMode()) {
                defaultResId = R.drawable.image_loading_bg;
            }
            ImageHelper.displayBackgroundImage(itemImgUrl, itemImageView, avatarSize[0],
                    avatarSize[1], defaultResId);
        }
    }

    /**
     * Limits the title to at most three lines.
     *
     * @return the height of title
     */
    private int measureTitleHeight(TextView titleView, String titleText, int itemWidth)
    {
        // Lines are the title's drawn width over the box width less padding on both sides, rounded
        // up: 500 pixels of text in a 300-pixel box with padding 10 gives ceil(500 / 280) = 2
        // lines, so 48 pixels at a 24-pixel line height. A null title measures as empty, giving 0
        // lines and height 0.
        int titleLines = (int) FloatMath.ceil(titleView.getPaint().measureText(
                titleText == null ? "" : titleText)
                / (itemWidth - activity.getResources().getDimensionPixelSize(
                        R.dimen.section_box_view_padding)
                        * 2));
        if (titleLines > 3) {
            titleLines = 3;
        }
        titleView.setMaxLines(titleLines);

        return titleLines * titleView.getLineHeight();
    }

}
