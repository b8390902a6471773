/*
 * Shows the items of the app's current section in a pull-to-refresh list and opens an item's
 * detail or an advertisement's target when a row is tapped. onCreate takes the section from saved
 * state or the app, builds the views and starts two loads, loadSection() and the inherited
 * loadCurrentSection(); the second delivers its data to onSectionDataLoaded, which wraps it in a
 * new ItemListAdapter. Later pulls go through refreshListener to loadPage, whose result comes back
 * in onPageLoaded to swap the adapter's items and end the refresh animation. Launches from a
 * shortcut or widget get no sliding menu and go back on a right swipe caught by OnGestureListener.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.image.ImageLoader;
import com.peldevo.pad.adapter.ItemListAdapter;
import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;

public class ItemListActivity extends ItemsActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView titleView;
	private ListView listView;
	private ItemListAdapter itemAdapter;
	private SectionManager sectionManager;
	private ImageView publishView;

	/**
	 * listView is the refreshable list inside pullListView, so header counts, selections and the
	 * adapter are applied to listView while refresh state and labels go through pullListView.
	 */
	PullToRefreshListView pullListView;
	GestureDetector gestureDetector;
	ThemeManager themeManager;
	/**
	 * 为true时，下次载入栏目数据时重新插入广告
	 */
	Boolean needsSync = false;

	/**
	 * Runs ItemListLoadTask on the shared executor with no arguments; it runs once on creation and
	 * again on each pull from the top, before page 1 is reloaded.
	 */
	public final void loadSection() {
		TaskExecutor.execute(new ItemListLoadTask(this), new String[0]);
	}

	/**
	 * Behaves like a changed page-1 result from loadPage: the adapter takes the current section
	 * data's items, the list returns to the top and the refresh-time label is renewed.
	 */
	public final void onFirstPageRefreshed() {
		onPageLoaded(1, true);
	}

	/**
	 * Both objects are stored as Serializable so onCreate can rebuild the screen and republish
	 * them to the app when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("currentSection", currentSection);
		outState.putSerializable("currentSectionData", currentSectionData);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored state takes precedence over the app's current section and is pushed back into
		// the app, so other screens reading the app see the same section and data.
		if (savedInstanceState != null) {
			currentSection = (Section) savedInstanceState
					.getSerializable("currentSection");
			currentSectionData = (SectionData) savedInstanceState
					.getSerializable("currentSectionData");
			app.setCurrentSection(currentSection);
			app.setCurrentSectionData(currentSectionData);
		} else {
			currentSection = app.getCurrentSection();
		}
		// Every later step reads currentSection, so without one the activity closes and returns
		// before any view or listener is set up.
		if (currentSection == null) {
			// 没有当前栏目时关闭该Activity
			// TODO 这里跟onMenuTouch有重复代码
			ActivityNavigator.closeActivity(this);
			return;
		}
		gestureDetector = new GestureDetector(this,
				new OnGestureListener());
		themeManager = themeHelper;
		sectionManager = SectionManager.getInstance();
		setContentView(R.layout.item_list);

		// slidingMenu stays null for shortcut and widget launches, which makes onBackPressed fall
		// through to onMenuTouch.
		if(!isFromShortCut&&!isFromWidget){
			slidingMenu = createSlidingMenu();
		}

		titleView = (TextView) findViewById(R.id.section_title_text_view);
		addView = (ImageView) findViewById(R.id.add_view);
		ImageView backView = (ImageView) findViewById(R.id.back_view);
		// 设置返回按钮的背景图片
		themeManager.setBackground(backView, R.drawable.btn_back);
		backView.setOnClickListener(this);
		if (currentSection != null
				&& currentSection.getSectionType().isAllowShowMoreMenu()) {
			// 设置“更多”按钮的图片
			ImageView rightButton = (ImageView) findViewById(R.id.right_button);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setImageResource(R.drawable.btn_top_more);
			rightButton.setOnClickListener(this);
		}
		publishView = (ImageView) this.findViewById(R.id.publish_view);
		publishView.setOnClickListener(this);
		// 配置listView
		pullListView = (PullToRefreshListView) findViewById(R.id.item_list);
		pullListView.setPullToRefreshEnabled(true);
		listView = pullListView.getRefreshableView();
		
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);
		// For shortcut and widget launches the list hands its touches to the gesture detector, so
		// a right fling over the rows still goes back.
		if (isFromShortCut || isFromWidget) {
			listView.setOnTouchListener(new OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
		// Image loading is paused while the list is dragged or flung and resumed when it comes to
		// rest; the resume here starts the loader in the running state.
		final ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.resume();
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					imageLoader.resume();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					imageLoader.pause();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					imageLoader.pause();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// The empty view shows a spinner and loading text until onDataChanged in
		// loadCurrentSection replaces them with the no-content message.
		emptyView = findViewById(R.id.empty_view);
		emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyProgress = (ProgressBar) emptyView.findViewById(R.id.empty_progress);
		// 加载中主题
		TaskExecutor.setupView(emptyView, null);
		emptyText.setText("加载中...");
		emptyProgress.setVisibility(View.VISIBLE);
		listView.setEmptyView(emptyView);
		SectionType sectionType = currentSection.getSectionType();
		String title = currentSection.getTitle();
		
		// Sections whose type isWeiboDefined and that have a screen name show that name as the
		// title; all others show the section title.
		String sectionTitle = (sectionType.isWeiboDefined()  && currentSection.getScreenName() != null) ?
				currentSection.getScreenName() : title;
		currentSection.setUpdateNum(0);
		titleView.setText(sectionTitle);
		// Because && binds tighter than ||, the title opens the section popup for isWeibo or
		// isWeiboDefined types other than RENREN, for GROUP, and for NORMAL only while the section
		// is alive.
		if ((sectionType.isWeibo() || sectionType.isWeiboDefined() )
				&& sectionType != SectionType.RENREN || sectionType == SectionType.GROUP || sectionType == SectionType.NORMAL && currentSection.getIsAlive()) {
			titleView.setOnClickListener(this);
		} else {
			TaskExecutor.setupView(titleView, null);
		}
		// The add button appears only when the section manager does not already hold this id and
		// type; its click adds the section and hides the button.
		if (!sectionManager.containsSection(currentSection.getId(), sectionType)) {
			addView.setVisibility(View.VISIBLE);
			addView.setOnClickListener(this);
		}
		// Publishing is only offered for Weibo sections other than PELDEVO.
		if (sectionType == SectionType.PELDEVO || !sectionType.isWeibo()) {
			publishView.setVisibility(View.GONE);
		} 	
		// An update time of 0 means no refresh has been recorded, so the label is passed as null
		// instead of a formatted time.
		String mLastUpdatedLabel=null;
		if (currentSection.getUpdateTime() != 0) {
			mLastUpdatedLabel = TimeFormatter.formatTime(currentSection.getUpdateTime());
		} 
		pullListView.setLastRefrshTime(mLastUpdatedLabel);
		pullListView.setOnRefreshListener(refreshListener);
		// loadSection() runs first, then loadCurrentSection(), whose callback creates the adapter
		// through onSectionDataLoaded; until that happens itemAdapter is null.
		loadSection();
		
		
		// 加载当前栏目
		loadCurrentSection();
		applyTheme();
	}

	/**
	 * When hasPullFromTop() returns true, the section is refreshed and page 1 is reloaded. Otherwise page 2 is
	 * requested.
	 */
	private com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener refreshListener = new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener() {
		@Override
		public final void onRefresh() {
			if (pullListView.hasPullFromTop()) {
				loadSection();
				loadPage(1);
			}
			else
				loadPage(2);
		}
	};

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Header rows are subtracted to get an adapter position, and the item is looked up at that
		// position before the ad slot is accounted for.
		position -= listView.getHeaderViewsCount();
		Item item = itemAdapter.itemAt(position);
		int adPosition = itemAdapter.adPosition;
		// When the adapter has an ad slot (adPosition not -1), row 0 is that slot and taps on it
		// are ignored; other rows shift down by one, so with one header and an ad, tapped row 3
		// becomes 3 - 1 - 1 = 1.
		if (adPosition != -1 && position == 0) {
			return;
		}else{
			if(adPosition!=-1)
				position--;
		}

		// Ad rows first report their click URL, then branch on ad_redirect_type: 0 and 1 open the
		// link with the flag true or false, 2 opens another section, 3 falls through to the normal
		// detail path, and any other value stops here.
		if (item.getItemType() == ItemType.ADS_ARTICLE) {
			Advertisement.sendUrl(item.getList_click());
			int ad_redirect_type = item.getAd_redirect_type();
			String ad_redirect_address = item.getAd_redirect_address();
			String articleTitle = item.getArticleTitle();
			if (ad_redirect_type == 0) {
				ActivityNavigator.openLink(ad_redirect_address, articleTitle, true, getApplicationContext());
				return;
			} else if (ad_redirect_type == 1) {
				ActivityNavigator.openLink(ad_redirect_address, articleTitle, false, getApplicationContext());
				return;
			} else if (ad_redirect_type == 2) {
				// A type-2 address has the form id_type, such as "42_3", giving section id "42"
				// and section type value 3; any other number of parts, or a type that is not an
				// integer, ends the tap without navigation.
				String[] split = ad_redirect_address.split("_");
				if (split != null && split.length == 2)
					try {
						String sid = split[0];
						String sectionType = split[1];
						Section section = new Section();
						section.setId(sid);
						section.setSectionType(SectionType
								.getSectionType(Integer
										.valueOf(sectionType)));
						App.getInstance().setCurrentSection(section);
						ActivityNavigator.openItemList(this);
						return;
					} catch (Exception e) {
						return;
					}
				else
					return;
			} else if (ad_redirect_type != 3) {
				return;
			}
		}
		// The adjusted position is stored in the app and sent in the extras; onActivityResult
		// later compares the returned position with the stored one.
		app.setCurrentItemListPosition(position);
		String itemId = item.getItemId();
		Bundle extras = new Bundle();
		extras.putInt("item_position", position);
		extras.putString("item_id", itemId);
		// from_source follows the home_mode preference, which defaults to grid: grid gives
		// from_item_list, any other value gives from_home_list.
		if (ConfigPrefs.getStringWithDefault("home_mode", "grid", App.getInstance()).equals("grid")) {
			extras.putString("from_source", "from_item_list");
			Log.d("trace", "itemlist");
		} else {
			extras.putString("from_source", "from_home_list");
			Log.d("trace", "homelist");
		}
		
		ActivityNavigator.openDetail(extras, this);
	}

	@Override
	public final void loadPage(int pageNum) {
		super.loadPage(pageNum);
	}

	@Override
	protected final void onPageLoaded(int pageNum, boolean changed) {
		// On page 1, an unchanged result only shows a toast. A changed result replaces the items
		// and scrolls to the top. The refresh-time label is updated either way. onRefreshComplete() runs on every
		// path.
		if (pageNum == 1) {
			if (!changed) {
				ActivityNavigator.showToast(R.string.no_new_content, this);
			} else {
				itemAdapter.setItems(currentSectionData.getItems());
				if (pullListView != null) {
					// A changed first page replaces the items, so the list is moved back to its
					// first row.
					listView.setSelection(0);
				}
			}
			String mLastUpdatedLabel=null;
			if (currentSection.getUpdateTime() != 0) {
				mLastUpdatedLabel = TimeFormatter.formatTime(currentSection.getUpdateTime());
				} 
			pullListView.setLastRefrshTime(mLastUpdatedLabel);
		} else {
			if (changed) {
				itemAdapter.setItems(currentSectionData.getItems());
			} else {
				ActivityNavigator.showToast(R.string.no_new_content, this);
			}
		}
		pullListView.onRefreshComplete();
	}

	@Override
	protected final void onSectionDataLoaded(SectionData sectionData) {
		Log.d("trace", "itemlistactivity==========initSectionData");
		// The flag is cleared before inserting, so the insert is not retried.
		if (needsSync) {
			needsSync = false;
			SectionLoader.insertAds(App.getInstance().getCurrentSection(), sectionData);
		}
		// Each delivery replaces currentSectionData and builds a new adapter around it, so the
		// list shows only the delivered data.
		currentSectionData = sectionData;
		itemAdapter = new ItemListAdapter(this, currentSectionData);
		listView.setAdapter(itemAdapter);
	}

	@Override
	public final void applyOrientation() {
		// Called from switchSection's callback; it reads the section and its data from the app
		// rather than from the callback argument, and dismisses titleMenu, which is only set once
		// the title has been tapped.
		Log.d("trace", "itemlistactivity==========switchIntoSection");
		currentSection = app.getCurrentSection();
		titleMenu.dismiss();
		onSectionDataLoaded(app.getCurrentSectionData());
		titleView.setText(currentSection.getTitle());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 264 refreshes the adapter from currentSectionData whatever the result code,
		// because the inherited handler's early return for a cancelled result does not stop this
		// method.
		if (requestCode == 264 && itemAdapter != null) {
			itemAdapter.setItems(currentSectionData.getItems());
			if (data != null) {
				int position = data.getIntExtra("Position", -1);
				// The list scrolls only when the returned Position differs from the one stored at
				// the tap; header rows are added back to turn an adapter index into a list index.
				// smoothScrollToPosition needs API level 8, so older systems jump with
				// setSelection.
				if (position != -1 && app.getCurrentItemListPosition() != position) {
					if (Build.VERSION.SDK_INT >= 8) {
						listView.smoothScrollToPosition(position
								+ listView.getHeaderViewsCount());
					} else {
						listView.setSelection(position
								+ listView.getHeaderViewsCount());
					}
				}
			}
		}
	}

	@Override
	public final void applyTheme() {
		super.applyTheme();
		// items activity的右侧的“更多”icon
		themeManager.setBackground((ImageView)findViewById(R.id.right_button), R.drawable.btn_top_more);
		themeManager.setBackgroundById(this, R.id.section_title_banner,
				R.drawable.top_banner);
		themeManager.setBackgroundById(this, R.id.section,
				R.drawable.background);
		// Header layouts get the bottom arrow image and footer layouts the top arrow image; each
		// of the four loading layouts is skipped when the pull library returns null for it.
		LoadingLayout headerLayout = pullListView.getHeaderLayout();
		if (headerLayout != null) {
			headerLayout.setBackgroundDrawable(themeManager
					.getDrawable(R.drawable.refreshview_background));
			headerLayout.setTextColor(themeManager
					.getColor(R.color.pulldownlistview_color));
			headerLayout.setTimeTextColor(themeManager
					.getColor(R.color.pulldownlistview_time_color));
			ImageView headerImage = (ImageView) headerLayout
					.findViewById(R.id.list_refresh_bottom);
			themeManager.setBackground((View) headerImage,
					R.drawable.list_refresh_bottom);
		}
		LoadingLayout footerLayout = pullListView.getFooterLayout();
		if (footerLayout != null) {
			footerLayout.setBackgroundDrawable(themeManager
					.getDrawable(R.drawable.refreshview_background));
			footerLayout.setTextColor(themeManager
					.getColor(R.color.pulldownlistview_color));
			footerLayout.setTimeTextColor(themeManager
					.getColor(R.color.pulldownlistview_time_color));
			ImageView footerImage = (ImageView) footerLayout
					.findViewById(R.id.list_refresh_top);
			themeManager.setBackground((View) footerImage, R.drawable.list_refresh_top);
		}
		LoadingLayout headerLoadingView = pullListView.getHeaderLoadingView();
		if (headerLoadingView != null) {
			headerLoadingView.setBackgroundDrawable(themeManager
					.getDrawable(R.drawable.refreshview_background));
			headerLoadingView.setTextColor(themeManager
					.getColor(R.color.pulldownlistview_color));
			headerLoadingView.setTimeTextColor(themeManager
					.getColor(R.color.pulldownlistview_time_color));
			ImageView headerLoadingImage = (ImageView) headerLoadingView
					.findViewById(R.id.list_refresh_bottom);
			themeManager.setBackground((View) headerLoadingImage,
					R.drawable.list_refresh_bottom);
		}
		LoadingLayout footerLoadingView = pullListView.getFooterLoadingView();
		if (footerLoadingView != null) {
			footerLoadingView.setBackgroundDrawable(themeManager
					.getDrawable(R.drawable.refreshview_background));
			footerLoadingView.setTextColor(themeManager
					.getColor(R.color.pulldownlistview_color));
			footerLoadingView.setTimeTextColor(themeManager
					.getColor(R.color.pulldownlistview_time_color));
			ImageView footerLoadingImage = (ImageView) footerLoadingView
					.findViewById(R.id.list_refresh_top);
			themeManager.setBackground((View) footerLoadingImage,
					R.drawable.list_refresh_top);
		}
		themeManager.setBackground(pullListView,
				R.drawable.refreshview_background);
		themeManager.setBackground((View) listView, R.drawable.background);
		themeManager.setTextColor(emptyText, R.color.green_color);
		listView.setDivider(null);
		// Setting the adapter again makes the rows redraw with the new theme; itemAdapter is still
		// null when this runs before section data has arrived.
		listView.setAdapter(itemAdapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// For shortcut and widget launches the event is dispatched normally first and the gesture
		// detector's answer is returned, so child views still get touches while flings are
		// detected.
		if (isFromShortCut || isFromWidget) {
			super.dispatchTouchEvent(ev);
			return gestureDetector.onTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public final void onMenuTouch() {
		// 重启暂停的图片加载任务
		ImageLoader.getInstance().restartExecutor();
		super.onMenuTouch();
	}

	private class OnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling missing either its start or end event is not treated as a swipe.
			if (e1 == null || e2 == null) {
				return false;
			}

			// x is start minus end, so a rightward swipe is negative: moving from x 100 to 300
			// with 40 px of vertical travel gives x = -200, and 200 > 40 triggers back; shorter or
			// mostly vertical swipes return false.
			int y = (int) Math.abs(e1.getY() - e2.getY());
			int x = (int) (e1.getX() - e2.getX());
			int absX = Math.abs(x);

			// 向右滑动时返回
			if (x < -150 && absX > y) {
				onBackPressed();
				return true;
			}
			return false;
		}
	}
}
