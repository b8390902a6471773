/*
 * Shows the hot section's items in a pull-to-refresh list on the home screen. onActivityCreated
 * either reuses the section data App already holds or starts HomeSectionLoadTask, whose
 * SectionLoadCallback stores the data and calls showSection; until then an empty view shows a
 * loading state, and tapping it retries. Pulls and empty-view taps go through refreshSection,
 * which runs a SectionCountTask whose RefreshCountCallback passes the count of new items to
 * onSyncResult. Item taps either route an ad by its redirect type or open the detail screen, and
 * applyTheme restyles the refresh layouts, the list and the empty view.
 */
package com.peldevo.pad.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.pad.adapter.ItemListAdapter;
import com.peldevo.pad.activity.HomeMobileActivity;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.task.SectionCountTask;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;

public final class HomeSectionFragment extends ThemedFragment implements AdapterView.OnItemClickListener {
    ThemeManager theme;
    HomeMobileActivity activity;
    private ItemListAdapter adapter;
    /**
     * Replaced on every refreshSection call, so it holds only the most recently started count
     * task.
     */
    SectionCountTask countTask;
    private View emptyView;
    TextView emptyText;
    ProgressBar emptyProgress;
    PullToRefreshListView pullToRefreshList;
    private ListView listView;
    /**
     * The section and its data are copied back into App on resume, so App points at this
     * fragment's section again after other screens change it.
     */
    Section section;
    SectionData sectionData;
    App app;
    /**
     * Attached to the list only in showSection, so a pull does nothing until data is on screen.
     */
    private com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener refreshListener = new RefreshListener(this);
    private View rootView;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (HomeMobileActivity) activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singletons are fetched here, before onCreateView and onActivityCreated use them.
        theme = ThemeManager.getInstance();
        app = App.getInstance();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_item_list, container, false);
        pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.item_list);
        pullToRefreshList.setPullToRefreshEnabled(true);
        pullToRefreshList.setMode(3);
        // Adapter and clicks go to the inner ListView, whose header rows offset positions;
        // onItemClick subtracts them and onActivityResult adds them back.
        listView = pullToRefreshList.getRefreshableView();
        listView.setFadingEdgeLength(0);
        // A transparent cache colour hint keeps the list background from flashing a solid colour
        // while scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnItemClickListener(this);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyProgress = (ProgressBar) emptyView.findViewById(R.id.empty_progress);
        // The empty view starts in its loading state; SectionLoadCallback.onDataChanged turns it
        // into a tap-to-retry message, and showSection hides it.
        emptyText.setText("加载中...");
        emptyProgress.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(new EmptyClickListener(this));
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (sectionData != null) {
            app.setCurrentSectionData(sectionData);
            app.setCurrentSection(section);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        section = SectionFactory.createHotSection();
        app.setCurrentSection(section);
        sectionData = app.getCurrentSectionData();
        if (sectionData == null || sectionData.getItemCount() == 0 || sectionData.getSectionType() != SectionType.ALL) {
            SectionLoadCallback callback = new SectionLoadCallback(this);
            HomeMobileActivity activity = this.activity;
            Section section = this.section;
            // The load runs through TaskExecutor with no string arguments; SectionLoadCallback
            // later fills sectionData and calls showSection.
            TaskExecutor.execute(new HomeSectionLoadTask(this, section, callback), new String[0]);
            return;
        }
        SectionData sectionData = this.sectionData;
        showSection();
    }

    /**
     * Needs sectionData to be set, and builds a new adapter on each call, so any earlier adapter
     * is discarded.
     */
    final void showSection() {
        adapter = new ItemListAdapter(activity, sectionData);
        listView.setAdapter(adapter);
        String updateString = null;
        // An update time of 0 is treated as none recorded, and the refresh view is given null
        // instead of a formatted time.
        if (section.getUpdateTime() != 0) {
            updateString = TimeFormatter.formatTime(section.getUpdateTime());
        }
        pullToRefreshList.setLastRefrshTime(updateString);
        pullToRefreshList.setOnRefreshListener(refreshListener);
        emptyView.setVisibility(View.GONE);
        // Runs after the adapter exists so applyTheme also refreshes the adapter's placeholders.
        applyTheme();
    }

    /**
     * Type 1 comes from a top pull or an empty-view tap and type 2 from any other pull;
     * RefreshCountCallback hands the same type back to onSyncResult with the count.
     */
    public final void refreshSection(int refreshType) {
        countTask = new SectionCountTask(activity, section, sectionData, refreshType, new RefreshCountCallback(this, refreshType));
        TaskExecutor.execute(countTask, new String[0]);
    }

    /**
     * For type 1, a count of 0 shows the no-new-content toast, while 5 shows "新增5条资讯", reloads the
     * list from sectionData and jumps to the first row; for type 2, the adapter is reloaded only
     * when the count is above 0, and otherwise the activity shows a message.
     */
    protected final void onSyncResult(int refreshType, int newCount) {
        if (refreshType == 1) {
            if (newCount == 0) {
                showUpdateToast(activity.getResources().getString(R.string.no_new_content));
            } else {
                showUpdateToast("新增" + newCount + "条资讯");
                if (adapter != null) {
                    adapter.setItems(sectionData.getItems());
                } else {
                    // If the first load never produced an adapter, the data App now holds is taken
                    // and shown for the first time.
                    sectionData = app.getCurrentSectionData();
                    SectionData sectionData = this.sectionData;
                    showSection();
                }
                if (pullToRefreshList != null) {
                    listView.setSelection(0);
                }
            }
            // Cloud-favorite sections also start a favorite sync after a type 1 refresh, whatever
            // the count.
            if (section.getSectionType() == SectionType.CLOUD_FAVORITE) {
                ActivityNavigator.startFavSync(activity, true);
            }
            // Recomputes the last-refresh label from the section's current update time, with 0
            // again giving null.
            String updateString = null;
            if (section.getUpdateTime() != 0) {
                updateString = TimeFormatter.formatTime(section.getUpdateTime());
            }
            pullToRefreshList.setLastRefrshTime(updateString);
        } else {
            if (newCount > 0) {
                adapter.setItems(sectionData.getItems());
            } else {
                activity.showMessage(R.string.no_new_content);
            }
        }
        // Reached on both branches, so the pull indicator is told the refresh finished every time.
        pullToRefreshList.onRefreshComplete();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 0x108 and only once the list has an adapter, reloading its
        // items from sectionData.
        if (requestCode == 0x108 && adapter != null) {
            adapter.setItems(sectionData.getItems());
            if (data != null) {
                int intExtra = data.getIntExtra("Position", -1);
                // Scrolls only when a position came back and differs from the one stored when the
                // item was opened; header rows are added, so position 7 with one header scrolls to
                // row 8.
                if (intExtra != -1 && app.getCurrentItemListPosition() != intExtra) {
                    // smoothScrollToPosition needs API level 8, so older devices jump straight to
                    // the row.
                    if (Build.VERSION.SDK_INT >= 8) {
                        listView.smoothScrollToPosition(intExtra + listView.getHeaderViewsCount());
                    } else {
                        listView.setSelection(intExtra + listView.getHeaderViewsCount());
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Turns the list position into an adapter index by removing header rows, so position 3
        // with one header is item 2.
        int index = position - listView.getHeaderViewsCount();
        activity.itemClicked = true;
        Item item = adapter.itemAt(index);
        int ad_redirect_type = item.getAd_redirect_type();
        String ad_redirect_address = item.getAd_redirect_address();
        String articleTitle = item.getArticleTitle();
        // Ad items first report their list click, then branch on redirect type: 0 and 1 open the
        // address as a link with the flag true or false, 2 opens a section list, 3 falls through
        // to the detail view, and any other value does nothing.
        if (item.getItemType() == ItemType.ADS_ARTICLE) {
            Advertisement.sendUrl(item.getList_click());
            if (ad_redirect_type == 0) {
                ActivityNavigator.openLink(ad_redirect_address, articleTitle, true, activity);
                return;
            }
            if (ad_redirect_type == 1) {
                ActivityNavigator.openLink(ad_redirect_address, articleTitle, false, activity);
                return;
            }
            if (ad_redirect_type == 2) {
                // address has the form "<sectionId>_<sectionTypeValue>"
                String[] split = ad_redirect_address.split("_");
                // Anything other than exactly two parts, such as "a_b_c" or "ab", drops the click.
                if (split == null || split.length != 2) {
                    return;
                }
                // A non-numeric type value makes Integer.valueOf throw, and the catch drops the
                // click without any message.
                try {
                    String sectionId = split[0];
                    String sectionTypeValue = split[1];
                    Section adSection = new Section();
                    adSection.setId(sectionId);
                    adSection.setSectionType(SectionType.getSectionType(Integer.valueOf(sectionTypeValue)));
                    // The ad's section becomes App's current section before the item list opens;
                    // onResume later restores this fragment's own section.
                    App.getInstance().setCurrentSection(adSection);
                    ActivityNavigator.openItemList(activity);
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
            if (ad_redirect_type != 3) {
                return;
            }
        }
        // Stores the tapped index so onActivityResult can tell whether the reader moved to another
        // item.
        App.getInstance().setCurrentItemListPosition(index);
        ActivityNavigator.openDetailFromList(activity, index);
    }

    /**
     * Builds a short custom toast from a themed layout, placed at the top 4 px above the banner's
     * bottom edge and at least as wide as the screen in the current orientation.
     */
    private void showUpdateToast(String text) {
        View inflate = activity.getLayoutInflater().inflate(R.layout.mobile_article_update_num_view, (ViewGroup) activity.findViewById(R.id.mobile_home_article_num_view));
        TextView textView = (TextView) inflate.findViewById(R.id.update_num);
        textView.setText(text);
        theme.setBackground(inflate, R.drawable.home_update_num_view_background);
        theme.setTextColor(textView, R.color.home_update_num_color);
        Toast toast = new Toast(activity);
        toast.setDuration(0);
        toast.setGravity(Gravity.TOP, 0, activity.getResources().getDimensionPixelSize(R.dimen.top_banner_height) - 4);
        inflate.setMinimumWidth(DeviceUtil.getWidthForOrientation(activity, activity.getResources().getConfiguration().orientation));
        toast.setView(inflate);
        toast.show();
    }

    @Override
    public final void applyTheme() {
        super.applyTheme();
        LoadingLayout headerLayout = pullToRefreshList.getHeaderLayout();
        if (headerLayout != null) {
            headerLayout.setBackgroundDrawable(theme.getDrawable(R.drawable.refreshview_background));
            headerLayout.setTextColor(theme.getColor(R.color.pulldownlistview_color));
            headerLayout.setTimeTextColor(theme.getColor(R.color.pulldownlistview_time_color));
            ImageView imageView = (ImageView) headerLayout.findViewById(R.id.list_refresh_bottom);
            theme.setBackground((View) imageView, R.drawable.list_refresh_bottom);
        }
        LoadingLayout footerLayout = pullToRefreshList.getFooterLayout();
        if (footerLayout != null) {
            footerLayout.setBackgroundDrawable(theme.getDrawable(R.drawable.refreshview_background));
            footerLayout.setTextColor(theme.getColor(R.color.pulldownlistview_color));
            footerLayout.setTimeTextColor(theme.getColor(R.color.pulldownlistview_time_color));
            ImageView imageView2 = (ImageView) footerLayout.findViewById(R.id.list_refresh_top);
            theme.setBackground((View) imageView2, R.drawable.list_refresh_bottom);
        }
        LoadingLayout headerLoadingView = pullToRefreshList.getHeaderLoadingView();
        if (headerLoadingView != null) {
            headerLoadingView.setBackgroundDrawable(theme.getDrawable(R.drawable.refreshview_background));
            headerLoadingView.setTextColor(theme.getColor(R.color.pulldownlistview_color));
            headerLoadingView.setTimeTextColor(theme.getColor(R.color.pulldownlistview_time_color));
            ImageView imageView3 = (ImageView) headerLoadingView.findViewById(R.id.list_refresh_bottom);
            theme.setBackground((View) imageView3, R.drawable.list_refresh_bottom);
        }
        LoadingLayout footerLoadingView = pullToRefreshList.getFooterLoadingView();
        if (footerLoadingView != null) {
            footerLoadingView.setBackgroundDrawable(theme.getDrawable(R.drawable.refreshview_background));
            footerLoadingView.setTextColor(theme.getColor(R.color.pulldownlistview_color));
            footerLoadingView.setTimeTextColor(theme.getColor(R.color.pulldownlistview_time_color));
            ImageView imageView4 = (ImageView) footerLoadingView.findViewById(R.id.list_refresh_top);
            theme.setBackground((View) imageView4, R.drawable.list_refresh_bottom);
        }
        theme.setBackground(pullToRefreshList, R.drawable.refreshview_background);
        theme.setBackground((View) listView, R.drawable.home_background);
        theme.setBackground(emptyView, R.drawable.home_background);
        theme.setTextColor(emptyText, R.color.green_color);
        if (adapter != null) {
            adapter.refreshPlaceholders();
            adapter.notifyDataSetChanged();
        }
        listView.setDivider(null);
    }


}
