/*
 * Shows the user's favorites in a pull-to-refresh list. onCreate picks the cloud or local favorite
 * section and loads it on a background task, and the load callback builds the adapter and installs
 * the click and refresh listeners. Each pull runs a count task, and handleLoadResult applies its
 * result to the adapter. Row clicks store the section, its data and the row position on the app
 * object before opening the detail screen. onActivityResult for request 264 refreshes the rows,
 * and applyTheme restyles the screen and is called from the load callback.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.pad.adapter.ItemListAdapter;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.base.App;
import com.peldevo.pad.fragments.SectionDataCallback;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.task.CountCallback;
import com.peldevo.pad.task.SectionCountTask;
import com.peldevo.pad.task.SectionLoadTask;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

/**
 * Favorites list screen. It shows the cloud favorite section when AccountUtil.isCloudLogin() is true and the
 * local one otherwise. Rows open the detail screen, and pull-to-refresh reloads the list.
 */
public class FavMobileActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    PullToRefreshListView pullListView;
    ListView listView;
    View emptyView;
    TextView emptyText;
    ProgressBar emptyProgress;

    /**
     * sectionData and adapter are set only in the load callback, and the click and refresh
     * listeners that use them are installed in that same callback.
     */
    Section section;
    SectionData sectionData;
    ItemListAdapter adapter;
    ThemeManager themeManager;
    /**
     * Holds the latest count task; each loadSection call replaces it.
     */
    SectionCountTask sectionLoader;
    /**
     * Created only when a section exists.
     */
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeManager = ThemeManager.getInstance();

        setContentView(R.layout.fav_item_list);

        emptyView = findViewById(R.id.empty_view);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyProgress = (ProgressBar) emptyView.findViewById(R.id.empty_progress);
        // The loading state stays until the load callback hides the empty view or onDataChanged
        // switches it to the no-content text.
        emptyText.setText("加载中...");
        emptyProgress.setVisibility(View.VISIBLE);

        pullListView = (PullToRefreshListView) findViewById(R.id.item_list);
        pullListView.setPullToRefreshEnabled(true);
        listView = pullListView.getRefreshableView();
        listView.setFadingEdgeLength(0);
        // A zero fading edge and a transparent cache color hint let the themed background show
        // while the list scrolls.
        listView.setCacheColorHint(0x00000000);

        if (AccountUtil.isCloudLogin()) {
            section = SectionFactory.createCloudFavorite();
        } else {
            section = SectionFactory.createLocalFavorite();
        }

        // With no section, the screen shows no-content and skips the load, the banner, the buttons
        // and the sliding menu.
        if (section == null) {
            emptyText.setText(R.string.no_content);
            emptyProgress.setVisibility(View.GONE);
        } else {
            TaskExecutor.execute(new SectionLoadTask(section,
                    new SectionDataCallback() {
                        @Override
                        public void onSectionDataLoaded(
                                SectionData sectionDataParam) {
                            sectionData = sectionDataParam;
                            adapter = new ItemListAdapter(FavMobileActivity.this,
                                    sectionData);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(FavMobileActivity.this);

                            // An update time of 0 means the section has never been updated, so the
                            // label gets null instead of a formatted time.
                            String t = section.getUpdateTime() != 0 ? TimeFormatter
                                    .formatTime(section.getUpdateTime())
                                    : null;
                            pullListView.setLastRefrshTime(t);
                            pullListView.setOnRefreshListener(refreshListener);

                            // Hides the loading or empty view once rows are bound.
                            emptyView.setVisibility(View.GONE);
                            applyTheme();
                        }

                        @Override
                        public void onDataChanged() {
                            // Ends the loading state with the no-content text; no adapter is built
                            // on this path.
                            emptyText.setText(R.string.no_content);
                            emptyProgress.setVisibility(View.GONE);
                        }
                    }), new String[] {});

            super.setBannerText(section.getTitle());
            super.setLeftButton(R.drawable.btn_back, this);
            // The search button is added only for a cloud login and opens FavTagMobileActivity
            // with a slide-in animation.
            if (AccountUtil.isCloudLogin()) {
                super.setRightButton(R.drawable.btn_search, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryHelper.logEventResourceParam(R.string.event_fav_search_way,
                                R.string.event_fav_search_item,
                                R.string.event_fav_search_click);
                        Intent intent = new Intent();
                        intent.setClass(FavMobileActivity.this, FavTagMobileActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
                    }
                });
            }

            slidingMenu = createSlidingMenu();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button: onBackPressed(); break;
            default: break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // An adPosition of -1 means there is no ad row. Rows below the ad are shifted down by one,
        // so the ad is skipped and then header rows are subtracted. For example, adPosition 3, a
        // click at position 5 and one header give 5 - 1 - 1 = 3.
        int adPosition = adapter.adPosition;
        int pos;
        if (adPosition != -1 && position > adPosition) { // 广告的位置
            pos = position - 1;
        } else {
            pos = position;
        }
        pos -= listView.getHeaderViewsCount();

        // The detail screen reads the section, its data and the position from the app object, so
        // these must be set before navigating.
        app.setCurrentSection(section);
        app.setCurrentSectionData(sectionData);
        app.setCurrentItemListPosition(pos);

        ActivityNavigator.openDetailFromFavorites(this, pos, true);
    }

    /**
     * The list's hasPullFromTop() picks the load type: 1 when it is true, 2 otherwise. handleLoadResult treats
     * the two differently.
     */
    com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener refreshListener = new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (pullListView.hasPullFromTop()) {
                loadSection(1);
            } else {
                loadSection(2);
            }
        }
    };

    /**
     * Runs a count task over the current section and data. The callback passes the count on with
     * the same loadType, so handleLoadResult knows which pull produced it.
     */
    public void loadSection(final int loadType) {
        sectionLoader = new SectionCountTask(this, section, sectionData,
                loadType, new CountCallback() {
                    @Override
                    public void onCountResult(int count) {
                        handleLoadResult(loadType, count);
                    }
                });
        TaskExecutor.execute(sectionLoader, new String[] {});
    }

    /**
     * Load type 1 reloads from the top: it scrolls to row 0, starts a favorites sync for cloud
     * sections and updates the time label. Any other type only refreshes the rows when count is
     * positive. Both types end by calling the list's onRefreshComplete().
     */
    protected void handleLoadResult(int loadType, int count) {
        // For a top reload, a count of 0 shows a toast and any other count, negative included,
        // refreshes the rows and scrolls to the top. For example, count -1 refreshes with type 1
        // but shows the toast with type 2.
        if (loadType == 1) {
            if (count == 0) {
                ActivityNavigator.showToast(R.string.no_new_content, this);
            } else {
                adapter.setItems(sectionData.getItems());
                if (pullListView != null) {
                    listView.setSelection(0);
                }
            }

            // The cloud favorites sync starts after every top reload, whatever the count.
            if (section.getSectionType() == SectionType.CLOUD_FAVORITE) {
                ActivityNavigator.startFavSync(this, true);
            }
            String t = null;
            if (section.getUpdateTime() != 0) {
                t = TimeFormatter.formatTime(section.getUpdateTime());
            }
            pullListView.setLastRefrshTime(t);
        } else {
            if (count > 0) {
                adapter.setItems(sectionData.getItems());
            } else {
                ActivityNavigator.showToast(R.string.no_new_content, this);
            }
        }

        // Runs on every path so the refresh indicator is always dismissed.
        pullListView.onRefreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rows are refreshed on every return with this request code, even without result data.
        if (requestCode == 264) {
            adapter.setItems(sectionData.getItems());
            if (data != null) {
                // -1 means no position came back. The list scrolls only when the returned row
                // differs from the one opened. Header rows are added because setSelection counts
                // them; for example, position 4 with one header selects row 5.
                int position = data.getIntExtra("Position", -1);
                if (position != -1 && App.getInstance().getCurrentItemListPosition() != position) {
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The screen stays put while it slides out to the right, mirroring the slide-in used for
        // the search screen.
        this.finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
    }

    @Override
    public final void applyTheme() {
        super.applyTheme();

        themeManager.applyResourceById(this, R.id.content_view, R.drawable.background);

        // The header, footer and both loading views get the same background, text colors and arrow
        // drawable, each null-checked because the list may not have built that view.
        LoadingLayout ll = pullListView.getHeaderLayout();
        if (ll != null) {
            ll.setBackgroundDrawable(themeManager.getDrawable(R.drawable.refreshview_background));
            ll.setTextColor(themeManager.getColor(R.color.pulldownlistview_color));
            ll.setTimeTextColor(themeManager.getColor(R.color.pulldownlistview_time_color));
            ImageView imageView = (ImageView) ll.findViewById(R.id.list_refresh_bottom);
            themeManager.applyResource((View) imageView, R.drawable.list_refresh_bottom);
        }

        ll = pullListView.getFooterLayout();
        if (ll != null) {
            ll.setBackgroundDrawable(themeManager.getDrawable(R.drawable.refreshview_background));
            ll.setTextColor(themeManager.getColor(R.color.pulldownlistview_color));
            ll.setTimeTextColor(themeManager.getColor(R.color.pulldownlistview_time_color));
            ImageView imageView = (ImageView) ll.findViewById(R.id.list_refresh_top);
            themeManager.applyResource((View) imageView, R.drawable.list_refresh_bottom);
        }

        ll = pullListView.getHeaderLoadingView();
        if (ll != null) {
            ll.setBackgroundDrawable(themeManager.getDrawable(R.drawable.refreshview_background));
            ll.setTextColor(themeManager.getColor(R.color.pulldownlistview_color));
            ll.setTimeTextColor(themeManager.getColor(R.color.pulldownlistview_time_color));
            ImageView imageView = (ImageView) ll.findViewById(R.id.list_refresh_bottom);
            themeManager.applyResource((View) imageView, R.drawable.list_refresh_bottom);
        }

        ll = pullListView.getFooterLoadingView();
        if (ll != null) {
            ll.setBackgroundDrawable(themeManager.getDrawable(R.drawable.refreshview_background));
            ll.setTextColor(themeManager.getColor(R.color.pulldownlistview_color));
            ll.setTimeTextColor(themeManager.getColor(R.color.pulldownlistview_time_color));
            ImageView imageView = (ImageView) ll.findViewById(R.id.list_refresh_top);
            themeManager.applyResource((View) imageView, R.drawable.list_refresh_bottom);
        }

        themeManager.applyResource(pullListView, R.drawable.background);
        themeManager.applyResource((View) listView, R.drawable.background);

        themeManager.applyResource(emptyView, R.drawable.background);
        themeManager.applyResource(emptyText, R.color.green_color);

        ImageView backImageView = (ImageView)findViewById(R.id.left_button);
        themeManager.applyResource(backImageView, R.drawable.btn_back);

        TextView titleView = (TextView)findViewById(R.id.top_banner_title);
        themeManager.applyResource(titleView, R.color.top_banner_text_color);

        View bannerView = findViewById(R.id.top_banner);
        themeManager.applyResource(bannerView, R.drawable.top_banner);

        ImageView searchView = (ImageView)findViewById(R.id.right_button);
        themeManager.applyResource(searchView, R.drawable.btn_search);

        // The adapter is null until the first load, so placeholders are refreshed only after it
        // exists.
        if (adapter != null) {
            adapter.refreshPlaceholders();
        }

        listView.setDivider(null);
        // Setting the adapter again rebuilds the visible rows so they pick up the new theme;
        // before the first load this sets a null adapter.
        listView.setAdapter(adapter);
    }

}
