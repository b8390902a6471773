/*
 * Shows a section's items one per page in a swipeable pager on tablets, with a bottom banner
 * holding favorite, comment, share, refresh and more buttons. onCreate wires the views and
 * restores fullscreen mode, then loadItem takes the section and index from saved state or from the
 * App, builds the pager adapter and gesture detector, and getPreviousTitle syncs the banner with
 * the current item. Most handlers read pagerAdapter.currentView, so they need loadItem to have run
 * first, which a "from_widget" launch skips. The "detail_fullscreen" preference is shared state:
 * onCreate, the options menu and getPreviousTitle read it, and only showFullscreen and
 * onReadingModeChanged write it. onMenuTouch leaves the screen and hands a page or position back
 * to the caller.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.DetailPagerAdapter;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.widgets.DetailViewPager;

import java.util.List;

/**
 * Tablet detail screen that is also its own click listener for the banner buttons and the
 * exit-fullscreen button.
 */
public class DetailPadActivity extends DetailActivity
		implements View.OnClickListener {

	/**
	 * loadItem makes this visible once there are items to page through.
	 */
	protected View mainView;
	private ImageView favoriteButton;
	Button commentButton;
	private DetailViewPager viewPager;
	/**
	 * Null until loadItem builds it, so the refresh button, hasNext, hasPrevious, onPageScrolled
	 * and getDetailView expect loadItem to have run.
	 */
	DetailPagerAdapter pagerAdapter;
	private View bannerRight;

	/**
	 * The latest comment-count load; getPreviousTitle cancels it before starting a new one.
	 */
	private CommentCountLoadTask loadCommentsTask;
	
	/**
	 * Shown one second after entering fullscreen and hidden 250 ms after leaving it.
	 */
	ImageView exitFullscreenButton;
	
	/**
	 * A double tap closes the screen through onMenuTouch only when "double_click_back" is
	 * set. Returning false lets the touch continue through normal dispatch.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener2 = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public final boolean onDoubleTap(MotionEvent e) {
			if (ConfigPrefs.getConfigFlag("double_click_back", DetailPadActivity.this)) {
				FlurryHelper.logEventResourceParam(R.string.event_detail_back_way, R.string.event_detail_back, R.string.event_detail_back_doubleclick);
				onMenuTouch();
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set contentView
		setContentView(R.layout.detail_pad);
		// get mainview
		mainView = findViewById(R.id.detail_main);
		// the right side of banner
		bannerRight = findViewById(R.id.detail_banner_right);
		// get exit_fullscreen_button
		exitFullscreenButton = (ImageView) findViewById(R.id.btn_exit_fullscreen);
		// get favoriteButton
		favoriteButton = (ImageView)bannerRight.findViewById(R.id.favorite_btn);
		// get commentButton
		commentButton = (Button) bannerRight.findViewById(R.id.comment_btn);
		// get ViewPager
		viewPager = (DetailViewPager) findViewById(R.id.paged_view);

		// add favoriteButton listener
		favoriteButton.setOnClickListener(this);
		//add refresh, share, more op, exit fullscreen button listener
		bannerRight.findViewById(R.id.refresh_btn).setOnClickListener(this);
		bannerRight.findViewById(R.id.share_btn).setOnClickListener(this);
		bannerRight.findViewById(R.id.more_btn).setOnClickListener(this);
		exitFullscreenButton.setOnClickListener(this);
		// add comment button listener
		commentButton.setOnClickListener(this);

		// Fullscreen mode is restored on each creation, and either branch writes the flag back to
		// the preference.
		if (ConfigPrefs.getConfigFlag("detail_fullscreen", this)) {
			showFullscreen();
		} else {
			onReadingModeChanged();
		}

		Intent intent = getIntent();
		// Kept in a field because onMenuTouch reads it again to choose how to leave the screen.
		fromType = intent.getStringExtra("from_source");
		// A widget launch loads no item here, so pagerAdapter and gestureDetector stay null.
		// fromType is also read again in onMenuTouch to decide how to leave.
		if (!fromType.equals("from_widget")) {
			loadItem(intent, savedInstanceState);
		}
	}

	/**
	 * Picks the section, data and index, clamps the index into the item list, then either shares
	 * the item to Weixin and exits or builds the pager. Finishes the activity when there is no
	 * section or the item list is null or empty.
	 */
	protected final void loadItem(Intent intent, Bundle savedInstanceState) {
		// Restored state is pushed back into the App current section so that App and this activity
		// hold the same section.
		if (savedInstanceState != null) {
			section = (Section) savedInstanceState.getSerializable("currentSection");
			sectionData = (SectionData) savedInstanceState.getSerializable("currentSectionData");
			currentIndex = savedInstanceState.getInt("currentPosition", 0);
			app.setCurrentSection(section);
			app.setCurrentSectionData(sectionData);
		} else {
			section = app.getCurrentSection();
			sectionData = app.getCurrentSectionData();
			currentIndex = intent.getIntExtra("item_position", 0);
		}

		if (section != null && sectionData != null && sectionData.getItems() != null
				&& sectionData.getItems().size() > 0) {
			items = sectionData.getItems();
			// Clamps the index into range: with 5 items, an index of 7 becomes 4 and an index of
			// -2 becomes 0.
			if (currentIndex >= items.size()) {
				currentIndex = items.size() - 1;
			}
			if (currentIndex < 0) {
				currentIndex = 0;
			}
			this.firstIndex = currentIndex;
			// set item
			item = (Item) items.get(currentIndex);
			// A pending Weixin share sends the current item, then clears both the flag and its
			// bundle so a later launch does not share again, and exits without building the pager.
			if (app.isShareToWeixin()) {
				ShareUtil.shareItem(item, app.getExtraBundleFromWeixin(), this);
				app.setShareToWeixin(false);
				app.setExtraBundleFromWeixin((Bundle) null);
				exitApp();
			} else {
				// Once this is set, dispatchTouchEvent starts passing touches to the double-tap
				// listener.
				this.gestureDetector = new GestureDetector(this, gestureListener2);

				mainView.setVisibility(View.VISIBLE);
				viewPager.setOnPageChangeListener(new DetailPadPageListener(this));
				pagerAdapter = new DetailPagerAdapter(items, this);

				viewPager.setAdapter(pagerAdapter);
				// Passing false jumps straight to the item with no scroll animation.
				viewPager.setCurrentItem(currentIndex, false);
				// Syncs the banner with the newly chosen item.
				getPreviousTitle();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// onNewIntent never uses saved state; it always reloads from the App current section and
		// "item_position".
		fromType = intent.getStringExtra("from_source");
		if (!fromType.equals("from_widget")) {
			loadItem(intent, null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These three keys match what loadItem reads back when savedInstanceState is not null.
		outState.putSerializable("currentSection", section);
		outState.putSerializable("currentSectionData", sectionData);
		outState.putInt("currentPosition", currentIndex);
	}

	/**
	 * Syncs the screen with the current item: enables paging, reapplies fullscreen, picks the
	 * share and favorite icons, marks articles read, hides the page arrows, clears the comment
	 * count and starts a new count load when the network is connected.
	 */
	final void getPreviousTitle() {
		detailView = getCurrentView();
		viewPager.setPagingEnabled(true);

		// full screen
		if (ConfigPrefs.getConfigFlag("detail_fullscreen", this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(R.id.detail_banner_content).setVisibility(View.GONE);
		}

		// set share button background
		ImageView shareButton = (ImageView)bannerRight.findViewById(R.id.share_btn);
		if (canShareToWeibo()) {
			themeHelper.setDrawable(shareButton, R.drawable.forward_button);
		} else {
			themeHelper.setDrawable(shareButton, R.drawable.btn_share);
		}
		
		// set favorite button background
		if (item != null) {
			if (item.isFav()) {
				themeHelper.setDrawable(favoriteButton, R.drawable.btn_fav);
			} else {
				themeHelper.setDrawable(favoriteButton, R.drawable.btn_unfav);
			}
		}
		// set item as read
		if (item != null && item.getItemType() == ItemType.ARTICLE) {
			item.setRead(true);
		}

		findViewById(R.id.page_up).setVisibility(View.GONE);
		findViewById(R.id.page_down).setVisibility(View.GONE);
		// reset comment button
		themeHelper.setViewBackground((View) commentButton, R.drawable.btn_no_comment);
		commentButton.setText("");

		if (NetworkUtil.isNetworkConnected()) {
			// The previous load is cancelled before its reference is replaced.
			if (loadCommentsTask != null) {
				loadCommentsTask.cancel(true);
			}

			loadCommentsTask = new CommentCountLoadTask(this);
			// The task is started with no string arguments.
			TaskExecutor.execute(loadCommentsTask, new String[0]);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent touchEvent) {

		// gestureDetector is null before loadItem and on widget launches; a touch it consumes is
		// not dispatched further.
		if (gestureDetector != null && gestureDetector.onTouchEvent(touchEvent)) {
			return true;
		}

		return super.dispatchTouchEvent(touchEvent);
	}

	@Override
	public final void ensureFavorite() {

		// Toggles the favorite so that the icon and toast follow the new state; item must not be
		// null here.
		if (item.isFav()) {
			FavoriteApi.removeFavorite(item);
			themeHelper.setDrawable(favoriteButton, R.drawable.btn_unfav);
			ActivityNavigator.showToast(R.string.unfavorite_success, this);
		} else {
			FavoriteApi.addFavorite(item);
			themeHelper.setDrawable(favoriteButton, R.drawable.btn_fav);
			ActivityNavigator.showToast(R.string.favorite_success, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.page_up:
				hasPrevious();
				break;
			case R.id.page_down:
				hasNext();
				break;
			// refresh article
			case R.id.refresh_btn:
				// The refresh button acts only on the page currently shown in the pager.
				DetailView view = pagerAdapter.currentView;
				if (view != null) {
					view.refresh();
				}
				break;
			case R.id.comment_btn:
				FlurryHelper.logEventResourceParam(R.string.event_comment_way, R.string.event_comment, R.string.event_read_comment);
				openComments();
				break;
			case R.id.favorite_btn:
				ensureFavorite();
				break;
			case R.id.share_btn:
				// With Weibo sharing available, it opens the tweet screen using the section type's
				// name; otherwise the share panel is kept in dialog.
				if (canShareToWeibo()) {
					ActivityNavigator.openTweetWithItem(section.getSectionType().getName(), item, this);
				} else {
					dialog = ShareUtil.createSharePanel(this);
				}
				break;
			case R.id.more_btn:
				showMoreMenu();
				break;
			case R.id.btn_exit_fullscreen:
				onReadingModeChanged();
				break;
			default:
				break;
		}
	}

	@Override
	public final boolean hasNext() {
		DetailView view = pagerAdapter.currentView;
		return view != null && view.pageDown();
	}

	@Override
	public final boolean hasPrevious() {
		DetailView view = pagerAdapter.currentView;
		return view != null && view.pageUp();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false in every case; the full-screen entry toggles from the stored flag, then
		// notifies the adapter when one exists.
		switch (item.getItemId()) {
			case R.id.menu_showimage:
				DetailView view = pagerAdapter != null ? pagerAdapter.currentView : null;
				if (view != null) {
					view.showImages();
				}
				break;
			case R.id.menu_full_screen:
				FlurryHelper.logEventResource(R.string.event_menu_fullscreen);
				if (!ConfigPrefs.getConfigFlag("detail_fullscreen", this)) {
					showFullscreen();
				} else {
					onReadingModeChanged();
				}
				if (pagerAdapter != null) {
					pagerAdapter.notifyDataSetChanged();
				}
				
				break;
			default:
				break;

		}
		return false;
	}

	@Override
	public final void onPageScrolled(int positionOffsetPixels) {
		DetailView view = pagerAdapter.currentView;
		if (view != null) {
			view.setFontSize(positionOffsetPixels);
		}
	}

	@Override
	public final void showFullscreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View bottomLayout = findViewById(R.id.detail_banner_content);
		Animation enterAnimation = AnimationUtils.loadAnimation(this, R.anim.detail_bottom_panel_exit);
		bottomLayout.setAnimation(enterAnimation);
		bottomLayout.setVisibility(View.GONE);
		exitFullscreenButton.postDelayed(new Runnable() {
			@Override
			public final void run() {
				exitFullscreenButton.setVisibility(View.VISIBLE);
			}
		}, 1000);
		ConfigPrefs.putConfigBoolean("detail_fullscreen", true, this);
	}

	@Override
	public final void onReadingModeChanged() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View bottomLayout = findViewById(R.id.detail_banner_content);
		Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.detail_bottom_panel_enter);

		bottomLayout.setAnimation(exitAnimation);
		bottomLayout.setVisibility(View.VISIBLE);
		exitFullscreenButton.postDelayed(new Runnable() {
			@Override
			public final void run() {
				exitFullscreenButton.setVisibility(View.GONE);	
			}
		}, 250);
		
		ConfigPrefs.putConfigBoolean("detail_fullscreen", false, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Adapter and current view are null-checked because a widget launch never builds them.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}

		DetailView view = pagerAdapter != null ? pagerAdapter.currentView : null;
		if (view != null) {
			view.refresh();
		}

		// recreateIfSupported runs only when refreshPadFoneType returns true.
		if (DeviceUtil.refreshPadFoneType(this)) {
			recreateIfSupported();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The full-screen item's title follows the stored flag.
		if (!ConfigPrefs.getConfigFlag("detail_fullscreen", this)) {
			menu.findItem(R.id.menu_full_screen).setTitle(R.string.menu_is_fullscreen);
		} else {
			menu.findItem(R.id.menu_full_screen).setTitle(R.string.menu_not_fullscreen);
		}

		int mode = ConfigPrefs.getReadMode(this);
		// && binds before ||: the show-images item is visible on mobile data unless the mode is 1,
		// or on Wi-Fi only when the mode is 2. For example, mobile with mode 2 shows it, and Wi-Fi
		// with mode 0 hides it.
		if (NetworkUtil.isMobileConnected() && mode != 1 || NetworkUtil.isWifiConnected()
				&& mode == 2) {
			menu.findItem(R.id.menu_showimage).setVisible(true);
		} else {
			menu.findItem(R.id.menu_showimage).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void applyTheme() {
		super.applyTheme();

		ThemeManager theme = this.themeHelper;
		theme.setBackground(this, R.id.detail_banner_content, R.drawable.detail_banner_background);
		theme.setBackground(this, R.id.banner_line, R.drawable.detail_banner_line);
		if (commentButton != null && commentButton.getText().length() > 0) {
			if (!themeHelper.isNightMode()) {
				commentButton.setBackgroundResource(R.drawable.comment_num_show);
				commentButton.setTextColor(getResources().getColor(R.color.detail_comment_num_text_color));
			} else {
				commentButton.setBackgroundResource(R.drawable.night_comment_num_show);
				commentButton.setTextColor(getResources().getColor(R.color.night_detail_comment_num_text_color));
			}
		} else {
			theme.setViewBackground(bannerRight.findViewById(R.id.comment_btn), R.drawable.btn_no_comment);
		}
		// refresh button
		theme.setViewBackground(bannerRight.findViewById(R.id.refresh_btn), R.drawable.btn_refresh);
		// more op button
		theme.setDrawable((ImageView)bannerRight.findViewById(R.id.more_btn), R.drawable.btn_more_opr);
		// set share button background
		if (canShareToWeibo()) {
			theme.setDrawable((ImageView)bannerRight.findViewById(R.id.share_btn), R.drawable.forward_button);
		} else {
			theme.setDrawable((ImageView)bannerRight.findViewById(R.id.share_btn), R.drawable.btn_share);
		}
		// exit fullscreen button
		theme.setDrawable(exitFullscreenButton, R.drawable.btn_exit_fullscreen);
		// favorite button
		if (item != null) {
			if (item.isFav()) {
				theme.setDrawable(favoriteButton, R.drawable.btn_fav);
			} else {
				theme.setDrawable(favoriteButton, R.drawable.btn_unfav);
			}
		}
		// set content background
		theme.setBackground(this, R.id.content_view, R.drawable.detail_background);
		// The pager's pages are rebound after the theme changes.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final boolean loadNextArticle() {
		this.pagerAdapter.setItems(items);
		this.pagerAdapter.notifyDataSetChanged();
		this.viewPager.setCurrentItem(currentIndex + 1, true);
		return true;
	}

	@Override
	public final DetailView getDetailView() {
		return pagerAdapter.currentView;
	}

	@Override
	public final void onMenuTouch() {
		// get current page
		int page = 1;
		SectionData localData = sectionData;
		int currentCount = 0;
		int index = currentIndex;
		if ((localData != null) && (localData.getPages() != null)) {
			for (int itemCount = 0; itemCount < localData.getPages().size(); itemCount++) {
				List<Item> currentList = (List<Item>) localData.getPages().get(itemCount);
				currentCount += currentList.size();

				if (currentCount <= index) {
					page++;
				} else {
					break;
				}
			}
			if (page > localData.getPages().size()) {
				page = localData.getPages().size();
			}
		}
		// opened from the widget: go back to the item grid
		if (fromType.equals("from_widget")) {
			// A widget launch has no caller waiting for a result, so it starts the item grid with
			// the page and then finishes.
			Intent intent = new Intent();
			intent.putExtra("page", page);
			intent.putExtra("isFromWidget", true);
			intent.setClass(DetailPadActivity.this, ItemGridActivity.class);
			DetailPadActivity.this.startActivity(intent);
			DetailPadActivity.this.finish();
			DetailPadActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		} else {
			Intent intent = new Intent();
			// Grid callers get the page number back, and any other caller gets the item index as
			// "Position".
			if (fromType.equals("from_item_grid") || fromType.equals("from_item_fav_grid")) {
				intent.putExtra("page", page);
			} else {
				intent.putExtra("Position", currentIndex);
			}
			setResult(RESULT_OK, intent);
			DetailPadActivity.this.finish();
			DetailPadActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		}
	}
}
