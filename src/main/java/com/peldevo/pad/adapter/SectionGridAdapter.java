/*
 * Backs the phone home grid with the SectionManager's sections plus one trailing NULL section
 * drawn as an add tile. getView binds a reusable holder with the title, cover image, delete
 * control, group icon and update count, and reports ad impressions. Drag support uses three flags
 * together: dataFrozen stops notifyDataSetChanged from reloading the list, hiddenPosition with
 * showDragItem hides one cell, and moveSection commits a move and clears the freeze. Item size
 * follows the current orientation and is rebuilt by updateItemLayoutParams.
 */
package com.peldevo.pad.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageLoader;
import com.peldevo.image.TaggedImageViewTarget;
import com.peldevo.pad.activity.HomeMobileActivity;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.data.SectionAd;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public final class SectionGridAdapter extends BaseAdapter {

    /**
     * Holds the manager's list with the NULL add tile appended last, so getCount is one more than
     * the real section count.
     */
    private List sections = new ArrayList();
    HomeMobileActivity activity;
    private LayoutInflater inflater;

    SectionManager sectionManager;
    private ImageLoader imageLoader;
    private ThemeManager themeHelper;
    /**
     * Index of the cell to hide while showDragItem is false; INVALID_POSITION (-1) matches no
     * cell.
     */
    private int hiddenPosition = GridView.INVALID_POSITION;
    private AbsListView.LayoutParams itemLayoutParams;
    private boolean showDragItem = true;
    /**
     * While true, notifyDataSetChanged is ignored entirely: no reload and no redraw.
     */
    private boolean dataFrozen = false;

    private App app;
    /**
     * Time of the last impression sent for position 0, in milliseconds. It starts at 0, so the
     * first bind at position 0 always sends.
     */
    private long lastAdSentTime = 0;

    public SectionGridAdapter(Context context, SectionManager sectionManager) {
        activity = (HomeMobileActivity) context;
        inflater = LayoutInflater.from(context);
        this.sectionManager = sectionManager;
        imageLoader = ImageLoader.getInstance();
        app = App.getInstance();
        refreshSections();
        themeHelper = ThemeManager.getInstance();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            itemLayoutParams = new AbsListView.LayoutParams(ScreenLayoutHelper.getPortraitItemWidth(activity), ScreenLayoutHelper.getPortraitItemHeight(activity));
        } else {
            itemLayoutParams = new AbsListView.LayoutParams(ScreenLayoutHelper.getLandItemWidth(activity), ScreenLayoutHelper.getLandItemHeight(activity));
        }
    }

    /**
     * Appends a new NULL section each time it runs, so the list has to be fetched again before
     * each append to avoid a second add tile.
     */
    private void refreshSections() {
        this.sections = this.sectionManager.getSections();
        Section nullSection = new Section();
        nullSection.setSectionType(SectionType.NULL);
        this.sections.add(nullSection);
    }
    
    @Override
    public final void notifyDataSetChanged() {
        if (!dataFrozen) {
            refreshSections();
            super.notifyDataSetChanged();
        }
    }

    public final void setShowDragItem(boolean showDragItem) {
        this.showDragItem = showDragItem;
    }

    public final void setHiddenPosition(int hiddenPosition) {
        this.hiddenPosition = hiddenPosition;
    }

    public final void setDataFrozen(boolean dataFrozen) {
        this.dataFrozen = dataFrozen;
    }

    public final boolean isDataFrozen() {
        return dataFrozen;
    }

    /**
     * Makes toPosition the hidden cell so the dropped item stays invisible until showDragItem is
     * set again. The manager gets different index pairs by direction: moving 2 to 5 calls
     * insertSection(item, 6, 2), while moving 5 to 2 calls insertSection(item, 2, 6). The freeze
     * is then cleared so the following notify reloads the list.
     */
    public final void moveSection(int fromPosition, int toPosition) {
        hiddenPosition = toPosition;
        Section from = (Section) getItem(fromPosition);
        if (fromPosition < toPosition) {
            SectionManager.getInstance().insertSection(from, toPosition + 1, fromPosition);
        } else {
            SectionManager.getInstance().insertSection(from, toPosition, fromPosition + 1);
        }
        showDragItem = false;
        dataFrozen = false;
        notifyDataSetChanged();
    }

    /**
     * Chooses the portrait or landscape cell size from the current configuration. The notify that
     * follows has no effect while the data is frozen.
     */
    public final void updateItemLayoutParams() {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            itemLayoutParams = new AbsListView.LayoutParams(ScreenLayoutHelper.getPortraitItemWidth(activity), ScreenLayoutHelper.getPortraitItemHeight(activity));
        } else {
            itemLayoutParams = new AbsListView.LayoutParams(ScreenLayoutHelper.getLandItemWidth(activity), ScreenLayoutHelper.getLandItemHeight(activity));
        }
        notifyDataSetChanged();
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
     * Removes from the manager's list, not from the local copy; the local list changes only when
     * the next notifyDataSetChanged reloads it.
     */
    public final void removeSection(Section section) {
        sectionManager.getSections().remove(section);
    }

    /**
     * Looks up any ad for this section first, because it may replace the cover URL and is tracked
     * at the end of the method.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        Section section = (Section) sections.get(position);
        SectionAd sectionAd = Advertisement.getTargetSectionAd(section.getId(), section.getSectionType().value);

        final SectionType sectionType = section.getSectionType();

        SectionGridHolder viewHolder = null;

        // A new view is inflated when there is nothing to reuse, when the recycled view has a
        // different kind of holder, or whenever home edit mode is on. In edit mode, cells are
        // therefore never reused.
        if (convertView == null || !(convertView.getTag() instanceof SectionGridHolder) || App.getInstance().isHomeEdit()) {
            convertView = inflater.inflate(R.layout.home_grid_item, null);
            viewHolder = new SectionGridHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.section_title);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.section_image);
            viewHolder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_layout);
            viewHolder.groupIcon = (ImageView) convertView.findViewById(R.id.icon_group);
            viewHolder.updateNum = (TextView) convertView.findViewById(R.id.update_num);
            viewHolder.foreground = (FrameLayout) convertView.findViewById(R.id.home_grid_item_framelayout);
            viewHolder.bottomBar = (RelativeLayout) convertView.findViewById(R.id.home_grid_bottom);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SectionGridHolder) convertView.getTag();
        }

        if (section.getSectionType() != SectionType.NULL) {

            String title = section.getTitle();

            String coverURL = section.getCoverItemImage();

            // A non-empty ad image replaces the section's own cover.
            if (sectionAd != null && !TextUtils.isEmpty(sectionAd.imageUrl)) {
                coverURL = sectionAd.imageUrl;
            }

            // Weibo-defined section types show their screen name when one is set.
            if (sectionType.isWeiboDefined() && section.getScreenName() != null) {
                title = section.getScreenName();
            }

            viewHolder.title.setText(title);

            String textBackground = section.getCoverItemTextImageBackground();
            // The fallback background is picked by position and then stored on the section, so
            // later binds keep it. For example, position 6 gives "home_item_text_background_2",
            // since 6 % 4 = 2.
            if (textBackground == null) {
                textBackground = "home_item_text_background_" + (position % 4);
                section.setCoverItemTextImageBackground(textBackground);
            }


            if (coverURL != null && ImageHelper.canLoadImage(coverURL)) {
                // The cover's tag holds the URL last requested for it, so rebinding a cell with
                // the same URL skips another load.
                if (viewHolder.cover.getTag() == null || !coverURL.equals(viewHolder.cover.getTag())) {
                    viewHolder.cover.setTag(coverURL);
                    imageLoader.displayWithTarget(viewHolder.cover, coverURL, new TaggedImageViewTarget(viewHolder.cover, coverURL),
                            App.getInstance().getResources().getIdentifier(textBackground, "drawable", App.getInstance().getPackageName()));
                }
            } else {
                // When there is no loadable URL, the named background is shown centred and the tag
                // is cleared, so a later URL is always loaded.
                viewHolder.cover.setScaleType(ImageView.ScaleType.CENTER);
                viewHolder.cover.setImageResource(App.getInstance().getResources().getIdentifier(textBackground, "drawable", App.getInstance().getPackageName()));
                viewHolder.cover.setTag(null);
            }


            // A new listener is attached on each bind, so a recycled cell deletes the section it
            // now shows.
            viewHolder.deleteLayout.setOnClickListener(new SectionDeleteListener(this, section));

            // The delete control appears only in home edit mode, and never on GROUP sections.
            if (app.isHomeEdit() && sectionType != SectionType.GROUP) {
                viewHolder.deleteLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteLayout.setVisibility(View.GONE);
            }

            if (sectionType != SectionType.GROUP) {
                viewHolder.groupIcon.setVisibility(View.GONE);
            } else {
                viewHolder.groupIcon.setVisibility(View.VISIBLE);
            }

            // A count of zero hides the badge with INVISIBLE rather than GONE, so it keeps its
            // space in the layout.
            if (section.getUpdateNum() != 0) {
                viewHolder.updateNum.setVisibility(View.VISIBLE);
                viewHolder.updateNum.setText("" + section.getUpdateNum());
            } else {
                viewHolder.updateNum.setVisibility(View.INVISIBLE);
            }

            viewHolder.bottomBar.setVisibility(View.VISIBLE);
            
            themeHelper.applyTextColor(viewHolder.title, R.color.white);
            themeHelper.applyTextColor(viewHolder.updateNum, R.color.white);
            themeHelper.applyForeground(viewHolder.foreground, R.drawable.home_item_foreground);
            themeHelper.applyBackground(viewHolder.bottomBar, R.drawable.home_item_bottom_background);

        } else {
            // The NULL add tile has no delete control or bottom bar. Its tag is cleared so a cell
            // later reused for a real section reloads the cover.
            viewHolder.deleteLayout.setVisibility(View.GONE);
            viewHolder.bottomBar.setVisibility(View.GONE);
            themeHelper.applyImage(viewHolder.cover, R.drawable.add_section_large);
            viewHolder.cover.setTag(null);
            themeHelper.applyForeground(viewHolder.foreground, R.drawable.home_item_add_background);
            themeHelper.applyBackground(viewHolder.foreground, R.drawable.background);
        }

        // Hides only the cell at hiddenPosition and only while showDragItem is false. Every other
        // cell is made visible again, because recycled views may still be hidden.
        if (position == hiddenPosition && !showDragItem) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        // Applied on every bind, so recycled cells also pick up a size set by
        // updateItemLayoutParams.
        convertView.setLayoutParams(itemLayoutParams);

        if (sectionAd != null) {
            // Impressions at positions other than 0 are sent on every bind, with no throttle.
            if (position != 0) {
                Advertisement.sendUrl(sectionAd.trackUrl);
            } else {
                // the first item is rebound often, so report it at most once per second
                if (System.currentTimeMillis() - lastAdSentTime > 1000) {
                    Advertisement.sendUrl(sectionAd.trackUrl);
                    lastAdSentTime = System.currentTimeMillis();
                }
            }
        }
        return convertView;
    }    
}
