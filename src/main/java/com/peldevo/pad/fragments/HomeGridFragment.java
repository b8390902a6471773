/*
 * Shows the home screen's section grid inside a pull-to-refresh container and keeps it in step
 * with the shared SectionManager. On first use without a login, onActivityCreated seeds two
 * sections and starts SectionLoadTask, which adds section groups in the background and then starts
 * sync-and-update. Pull-to-refresh starts the same sync path. A single loading banner view is
 * added to and removed from refreshingLayout by the refresh listener, SectionLoadTask and
 * onResume, and firstUse decides which of them may touch it. Taps and long taps on grid items open
 * the item list, the subscription center or option menus through the hosting HomeMobileActivity.
 */
package com.peldevo.pad.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.image.ImageLoader;
import com.peldevo.pad.activity.HomeMobileActivity;
import com.peldevo.pad.activity.manager.SyncAndUpdateService;
import com.peldevo.pad.adapter.SectionGridAdapter;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.data.SectionAd;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.widgets.DragGridView;

import java.util.ArrayList;

public final class HomeGridFragment extends ThemedFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Set in onAttach and cleared in onDetach. Like the other package-private fields, it is also
	 * read directly by SectionLoadTask, so renaming or hiding these fields affects that task.
	 */
	HomeMobileActivity activity;
	private View rootView;
	PullToRefreshGridView pullRefreshView;
	DragGridView gridView;
	
	/**
	 * Holds the shared loadingView while a banner is shown. The same view instance is added and
	 * removed from several places, so each add first checks that the view has no parent.
	 */
	LinearLayout refreshingLayout;
	LinearLayout.LayoutParams layoutParams;
	View loadingView;
	TextView progressMessage;
	/**
	 * Stays true until SectionLoadTask finishes. While true, pull-to-refresh does not add the
	 * "loading new data" banner and onResume() does not remove it.
	 */
	boolean firstUse = false;
		
	private SectionUpdateReceiver syncReceiver;
	private LocalBroadcastManager broadcastManager;
	
	/** The adapter. */
	SectionGridAdapter gridAdapter;
	SectionManager sectionManager;
		
	/**
	 * Acts only when hasPullFromTop() is true. Online, it starts sync-and-update and shows the loading banner.
	 * Offline, it calls onRefreshComplete() and shows a network toast.
	 */
	private OnRefreshListener refreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (pullRefreshView.hasPullFromTop()) {
				if (NetworkUtil.isNetworkConnected()) {
					ActivityNavigator.startSyncAndUpdate((Context) activity);
					// The parent check stops a second pull from adding loadingView again while it
					// is already shown. Android rejects adding a view that already has a parent.
					if (!firstUse && loadingView.getParent() == null) {
						progressMessage.setText(R.string.loading_new_data);
						refreshingLayout.addView(loadingView, layoutParams);
					}
				} else {
					pullRefreshView.onRefreshComplete();
					activity.showToast("网络不给力");
				}
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is hosted by any other activity type.
		this.activity = (HomeMobileActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sectionManager = SectionManager.getInstance();
		// The default of true makes a fresh install count as first use. SectionLoadTask later
		// stores false under the same key.
		firstUse = ConfigPrefs.getConfigBooleanOr("app_first_use", true, activity);
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		syncReceiver = new SectionUpdateReceiver(this);
		IntentFilter filter = new IntentFilter();
		// The receiver is given this fragment. It is registered here and unregistered in onDestroy(), so
		// the two calls must stay paired.
		filter.addAction("com.peldevo.pad.home.gridview.section.update");
		filter.addAction("com.peldevo.pad.home.section.sync.finish");
		filter.addAction("com.peldevo.pad.home.section.oauth.invlid");
		filter.addAction("com.peldevo.pad.section.sync.and.update.finish");
		broadcastManager.registerReceiver(syncReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.home_item_grid, container, false);

		// FILL_PARENT in both directions makes the banner fill refreshingLayout whenever it is
		// added.
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		refreshingLayout = (LinearLayout) rootView.findViewById(R.id.refreshing_layout);
		// Inflated with no parent, so the banner stays detached until one of the callers adds it.
		loadingView = inflater.inflate(R.layout.mobile_home_loading_layout, null);
		progressMessage = (TextView) loadingView.findViewById(R.id.progress_message);
		progressMessage.setText(R.string.loading_new_data);

		pullRefreshView = (PullToRefreshGridView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		pullRefreshView.setOnRefreshListener(refreshListener);
		gridView = (DragGridView) pullRefreshView.getRefreshableView();
		// The column count depends on the current screen. onConfigurationChanged recomputes it.
		gridView.setNumColumns(ScreenLayoutHelper.getColumnNum((Context) activity));
		int spacing_10 = activity.getResources().getDimensionPixelSize(R.dimen.spacing_10);
		// Only the bottom padding is zero, so grid items can scroll to the bottom edge.
		gridView.setPadding(spacing_10, spacing_10, spacing_10, 0);
		if(Build.VERSION.SDK_INT < 8){
			gridView.setOnItemLongClickListener(this);
		}
				
		final ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is a shared instance that the scroll listener pauses. Resuming it here keeps
		// a pause left over from an earlier grid from stopping images in this one.
		imageLoader.resume();
		// Pause image loading while the grid is scrolling.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					imageLoader.resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					imageLoader.pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					imageLoader.pause();
					break;
				}
			}
		});

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Replaces the manager's sections with a new list holding two seeded sections, both marked
		// to update. SectionLoadTask then appends groups after them. When this branch is skipped,
		// the grid shows whatever SectionManager already holds.
		if (firstUse && !AccountUtil.isLoggedIn()) {
			SectionManager manager = SectionManager.getInstance();
			manager.setSections(new ArrayList<Section>(6));
			
			Section section = new Section();
			section.setId("100");
			section.setTitle("今日热点");
			section.setSectionType(SectionType.HOT_SECTION);
			section.setToUpdate(true);
			manager.addSection(section);
			
			section = new Section();
			section.setId("201");
			section.setTitle("所有文章");
			section.setSectionType(SectionType.ALL);
			section.setToUpdate(true);
			manager.addSection(section);
			
			// This runs after onCreateView, so the views the task's onPreExecute touches already
			// exist. gridAdapter is assigned below in the same main-thread call, before the task's
			// onPostExecute can run.
			TaskExecutor.execute(new SectionLoadTask(this), new Void[]{});
		}
		// The adapter reads from the shared sectionManager. Changes made elsewhere appear only
		// after notifyDataSetChanged.
		gridAdapter = new SectionGridAdapter(activity, sectionManager);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		// applyTheme uses pullRefreshView, rootView and loadingView, so it must follow
		// onCreateView.
		applyTheme();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
		
		// A pending refresh calls setRefreshing() when auto-refresh is 1, or when it is 0 on Wi-Fi. Otherwise
		// it starts only the update service. The pending flag is cleared either way.
		if (App.getInstance().isFirstInHome()) {
			// Example: with auto-refresh 0 on mobile data, only startUpdate runs. With 0 on Wi-Fi,
			// or 1 on any network, setRefreshing runs.
			if ((NetworkUtil.isWifiConnected() && ConfigPrefs.getSectionAutoRefresh(activity) == 0)
					|| ConfigPrefs.getSectionAutoRefresh(activity) == 1) {
				pullRefreshView.setRefreshing();
			} else {
				ActivityNavigator.startUpdate((Context) activity);
			}
			App.getInstance().clearFirstInHome();
		} else if (!SyncAndUpdateService.isSyncing()) {
			if (pullRefreshView.isRefreshing()) {
				pullRefreshView.onRefreshComplete();				
				if (!firstUse) {
					refreshingLayout.removeView(loadingView);					
				}
			}
		}
		// "100" is the same id given to the seeded hot section in onActivityCreated.
		if (sectionManager.hasHotSectionFirst()) {
			BehaviorCollector.recordSectionAction("100");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(syncReceiver);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to a detached activity. Any later use of
		// activity here would see null.
		activity = null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The guard skips work when the configuration changes before onCreateView. Otherwise the
		// column count is recomputed and the adapter's item sizes are updated to match.
		if (gridView != null) {
			gridView.setNumColumns(ScreenLayoutHelper.getColumnNum((Context) activity));
			gridAdapter.updateItemLayoutParams();
		}
	}
	
	/**
	 * GROUP items open group options, and NULL items open nothing. While App.initProgress is 0,
	 * position 0, and position 1 when the hot section leads, get fixed-section options. The long
	 * click is consumed unless the item is NULL.
	 */
	public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long arg) {
		Section item = (Section) ((SectionGridAdapter)gridView.getAdapter()).getItem(position);
		if (item.getSectionType() == SectionType.GROUP) {
			activity.showGroupOptions(item);
		} else if (item.getSectionType() != SectionType.NULL) {
			// Example: with initProgress 0 and the hot section first, positions 0 and 1 get fixed
			// options and position 2 gets normal options. Without the hot section first, only
			// position 0 is fixed.
			if (App.initProgress == 0 && (position == 0 || (position == 1 && sectionManager.hasHotSectionFirst()))) {
				activity.showFixedSectionOptions(item);
			} else {
				activity.showSectionOptions(item);
			}
		}
		return item.getSectionType() != SectionType.NULL;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long arg) {
		// In home edit mode, a tap only leaves drag mode and opens nothing.
		if (! App.getInstance().isHomeEdit()) {
			Section item = (Section) ((SectionGridAdapter)gridView.getAdapter()).getItem(position);
			if (item.getSectionType() == SectionType.NULL) {
				FlurryHelper.logEventResourceParam(R.string.event_home_way, R.string.event_home_click_item, R.string.event_into_center_grid);
				
				ActivityNavigator.openSubscriptionCenter(activity);
			} else {
				Advertisement.runTargetAddDataInSection();
				// App holds the tapped section before openItemList is called.
				App.getInstance().setCurrentSection(item);
				BehaviorCollector.recordSectionView(item.getSectionType().getValue() + "", item.getId());
				BehaviorCollector.trackReading(item.getId(), item.getSectionType().getValue() + "", true);
				ActivityNavigator.openItemList(activity);
				// The ad is looked up by section id and type value. Its URL is sent only when a
				// match exists.
				SectionAd sAd = Advertisement.getTargetSectionAd(item.getId(), item.getSectionType().value);
				if (sAd != null) {
					Advertisement.sendUrl(sAd.url);
				}
			}
			// Both branches set navigatedAway, which HomePagerFragment.onResume checks before
			// showing the account tip. The first visible grid position is also saved to App.
			activity.navigatedAway = true;
			App.getInstance().setCurrentHomeGridPosition(gridView.getFirstVisiblePosition());
		} else {
			activity.exitDragMode();
		}
	}
	
	public void refreshGridAdapter() {
		// Does nothing before onCreateView. After that, the grid's adapter is the same gridAdapter
		// set in onActivityCreated.
		if (gridView != null) {
			((SectionGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	public SectionGridAdapter getGridAdapter() {
		return gridAdapter;
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		
		ThemeManager themeManager = ThemeManager.getInstance();
		// The header parts are themed only when the pull view has a header layout.
		LoadingLayout loadingLayout = pullRefreshView.getHeaderLayout();
		if (loadingLayout != null) {
			loadingLayout.setBackgroundDrawable(themeManager.getThemedDrawable(R.drawable.refreshview_background));
			loadingLayout.setTextColor(themeManager.getThemedColor(R.color.pulldownlistview_color));
			loadingLayout.setTimeTextColor(themeManager.getThemedColor(R.color.pulldownlistview_time_color));
			ImageView imageView = (ImageView) loadingLayout.findViewById(R.id.list_refresh_bottom);
			themeManager.applyDrawable((View) imageView, R.drawable.list_refresh_bottom);
		}
		
		themeManager.applyDrawable(gridView, R.drawable.home_background);
		
		themeManager.applyDrawable(rootView.findViewById(R.id.mobile_home_layout), R.drawable.home_background);
		themeManager.applyDrawable(pullRefreshView, R.drawable.refreshview_background);
		themeManager.applyDrawable((View) gridView, R.drawable.home_background);
		themeManager.applyDrawable(loadingView, R.drawable.home_refreshing_layout_background);
		
		// Redraws the items so they pick up the newly themed drawables.
		refreshGridAdapter();
	}
	
}
