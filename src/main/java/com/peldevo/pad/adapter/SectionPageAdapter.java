/*
 * Backs one page of the tablet home grid with a slice of the SectionManager's list; the last page
 * also gets a NULL section drawn as an add tile. Slice bounds come from ScreenLayoutHelper for the
 * given page. bindSection fills a SectionPageHolder, and it is called from getView and from
 * bindItem, which lets a caller rebind an existing view without going through the adapter's view
 * cycle. Cover images come from the in-memory ImageCache when present, or else are requested from
 * the network at the cell's size.
 */
package com.peldevo.pad.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.image.TaggedImageViewTarget;
import com.peldevo.pad.activity.HomePadActivity;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.data.SectionAd;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.widgets.SectionImageView;

import java.util.ArrayList;
import java.util.List;

public final class SectionPageAdapter extends BaseAdapter {

    private List sections = new ArrayList();
    private HomePadActivity activity;
    private LayoutInflater inflater;

    private SectionManager sectionManager;
    private ThemeManager themeHelper;
    /**
     * Zero-based page index. It selects the slice and decides whether this page ends with the add
     * tile.
     */
    private int page;
    private AbsListView.LayoutParams itemLayoutParams;
    private int itemWidth;
    private int itemHeight;

    public SectionPageAdapter(Context context, SectionManager sectionManager, int page) {
        activity = (HomePadActivity) context;
        inflater = LayoutInflater.from(context);
        this.sectionManager = sectionManager;
        this.page = page;
        // The slice is taken only when start < size, start <= end and end <= size. Otherwise the
        // page is empty. For example, with 10 sections, start 4 and end 8 select items 4 to 7.
        int startIndex = ScreenLayoutHelper.getGridWidth(this.page);
        int endIndex = ScreenLayoutHelper.getMaxItemCount(this.page);
        if (startIndex < this.sectionManager.getSections().size() && startIndex <= endIndex && endIndex <= this.sectionManager.getSections().size()) {
            try {
                // subList returns a view backed by the manager's list, not a separate copy.
                sections = this.sectionManager.getSections().subList(startIndex, endIndex);
            } catch (Exception e) {
            }
        } else {
            sections = new ArrayList();
        }
        // Only the last page, page == pageCount - 1, gets the add tile.
        if (this.page == ScreenLayoutHelper.getPageCount() - 1) {
            Section nullSection = new Section();
            nullSection.setSectionType(SectionType.NULL);
            sections.add(nullSection);
        }
        themeHelper = ThemeManager.getInstance();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            itemLayoutParams = new AbsListView.LayoutParams(ScreenLayoutHelper.getPortraitItemWidth(activity), ScreenLayoutHelper.getPortraitItemHeight(activity));
        } else {
            itemLayoutParams = new AbsListView.LayoutParams(ScreenLayoutHelper.getLandItemWidth(activity), ScreenLayoutHelper.getLandItemHeight(activity));
        }
        // The cell size is kept for the sized network loads in bindSection.
        itemWidth = itemLayoutParams.width;
        itemHeight = itemLayoutParams.height;        
    }

    public final int getCount() {
        return sections.size();
    }

    public final Object getItem(int position) {
        return sections.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    /**
     * Does nothing for a null view, a view with no tag, or a position outside the current slice.
     * Unlike getView, it never inflates.
     */
    public final void bindItem(int position, View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        if (position >= 0 && position < sections.size()) {
            bindSection((Section) sections.get(position), tag);
        }
    }

    /**
     * Tags that are not a SectionPageHolder are ignored. Both texts are reset to white first,
     * because recycled holders may have been bound to either kind of item.
     */
    private void bindSection(Section section, Object tag) {
        if (tag instanceof SectionPageHolder) {
            SectionPageHolder viewHolder = (SectionPageHolder) tag;

            themeHelper.applyTextColor(viewHolder.title, R.color.solid_white);
            themeHelper.applyTextColor(viewHolder.firstItemTitle, R.color.solid_white);
            
            if (section.getSectionType() != SectionType.NULL) {
                
                // Recycled cells may have been the add tile, so the flag and title visibility are
                // reset for real sections.
                viewHolder.cover.setLastItemTrasnslate(false);
                viewHolder.title.setVisibility(View.VISIBLE);
                
                themeHelper.applyForeground(viewHolder.foreground, R.drawable.home_item_foreground);
                SectionAd sectionAd = Advertisement.getTargetSectionAd(section.getId(), section.getSectionType().value);
                String title = section.getTitle();
                String coverURL = section.getCoverItemImage();
                // Here an impression is sent on every bind, with no throttle. A non-empty ad image
                // replaces the cover.
                if (sectionAd != null) {
                    if (!TextUtils.isEmpty(sectionAd.imageUrl)) {
                        coverURL = sectionAd.imageUrl;
                    }
                    Advertisement.sendUrl(sectionAd.trackUrl);
                }
                String coverItemTitle = section.getCoverItemTitle();
                String coverItemContent = section.getCoverItemContent();
                if (section.getSectionType().isWeiboDefined() && section.getScreenName() != null) {
                    title = section.getScreenName();
                }
                viewHolder.title.setText(title);
                // Starts as CENTER; only a cached bitmap below switches it to CENTER_CROP.
                viewHolder.cover.setScaleType(ImageView.ScaleType.CENTER);
                // The overlay text is the cover item's title when non-empty, then its content when
                // non-empty, and otherwise empty.
                if (coverItemTitle == null || "".equals(coverItemTitle)) {

                    if (!(coverItemContent == null || coverItemContent.equals(""))) {
                        viewHolder.firstItemTitle.setText(coverItemContent);
                    } else {
                        viewHolder.firstItemTitle.setText("");
                    }

                } else {
                    viewHolder.firstItemTitle.setText(coverItemTitle);
                }
                // With a loadable URL the overlay text is hidden. The cover's tag and the target
                // are both given the same URL.
                if (ImageHelper.canLoadImage(coverURL)) {
                	viewHolder.firstItemTitle.setVisibility(View.INVISIBLE);
                    viewHolder.cover.setTag(coverURL);
                    // A memory cache hit is shown at once. A miss, or a cached entry that returns
                    // null, shows the placeholder background and starts a network load at
                    // itemWidth by itemHeight.
                    if (ImageCache.getInstance().isMemoryCached(coverURL)) {
                        Bitmap bitmap = ImageCache.getInstance().getMemoryBitmap(coverURL);
                        if (bitmap != null) {
                            viewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            viewHolder.cover.setImageBitmap(bitmap);
                       } else {
                    	   themeHelper.applyImageBackground(viewHolder.cover, R.drawable.section_item_xlrage_background);
                           ImageManager.loadFromNetworkSized(coverURL, new TaggedImageViewTarget(viewHolder.cover, coverURL), itemWidth, itemHeight);
                       }
                    } else {
                    	themeHelper.applyImageBackground(viewHolder.cover, R.drawable.section_item_xlrage_background);
                        ImageManager.loadFromNetworkSized(coverURL, new TaggedImageViewTarget(viewHolder.cover, coverURL), itemWidth, itemHeight);
                    }
                } else {
                	// Without a loadable image, the overlay text stays visible over the
                	// placeholder, and the title is used as the cover's tag.
                	viewHolder.firstItemTitle.setVisibility(View.VISIBLE);
                	themeHelper.applyImageBackground(viewHolder.cover, R.drawable.section_item_xlrage_background);
                	viewHolder.cover.setTag(title);
                }
            } else {
                // The add tile hides the title and clears the overlay text so nothing is left over
                // from a recycled section cell.
                viewHolder.cover.setLastItemTrasnslate(true);
                themeHelper.applyForeground(viewHolder.foreground, R.drawable.home_item_add_background);
                themeHelper.applyBackground(viewHolder.foreground, R.drawable.background);
                themeHelper.applyImage(viewHolder.cover, R.drawable.add_section_large);
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.firstItemTitle.setText("");
            }
        }
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        Section section = (Section) sections.get(position);
        SectionPageHolder viewHolder = null;
        // A recycled view is reused only when its tag is a SectionPageHolder.
        if (convertView == null || !(convertView.getTag() instanceof SectionPageHolder)) {
            convertView = inflater.inflate(R.layout.home_grid_xlarge_item, null);
            // Layout params are set only on new views; reused views keep the size they were built
            // with.
            convertView.setLayoutParams(itemLayoutParams);
            viewHolder = new SectionPageHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.section_title);
            viewHolder.cover = (SectionImageView) convertView.findViewById(R.id.section_image);
            viewHolder.firstItemTitle = (TextView) convertView.findViewById(R.id.first_item_title);
            viewHolder.foreground = (FrameLayout) convertView.findViewById(R.id.section_item_framelayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SectionPageHolder) convertView.getTag();
        }
        bindSection(section, viewHolder);
        return convertView;
    }
}
