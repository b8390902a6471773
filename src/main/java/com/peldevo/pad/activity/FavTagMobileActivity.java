/*
 * Shows the user's favorite tags beside a keyword search box, and loads matching favorite articles
 * into a pull-to-refresh list on the same screen. A search or a tag pick first resets the state
 * through applyOrientation, then starts a FavoriteLoadTask. The task fills the shared sectionData
 * and reports back through resultListener, which pushes the items into articleAdapter. Pulling
 * from the bottom loads the next page for a keyword search, or reloads the current tag. The
 * keyword, tag id and page index are mirrored into app so they survive onResume. A rightward fling
 * or the back key first clears shown results, and only a second back leaves the screen.
 */
package com.peldevo.pad.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.pad.adapter.FavTagAdapter;
import com.peldevo.pad.adapter.ItemListAdapter;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.FavTag;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public class FavTagMobileActivity extends FavTagActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleView;

	private EditText searchEdit;
	/**
	 * Keyword mode applies while tagId is null: loads send this keyword together with pageIndex.
	 */
	String searchKeyword = null;
	/**
	 * When non-null this selects tag mode: loads use the tag constructor and pageIndex is not
	 * advanced.
	 */
	String tagId = null;
	/**
	 * Next page to request in keyword mode, copied into app after each change so onResume can
	 * restore it.
	 */
	int pageIndex = 0;

	/**
	 * Besides its visual role, this view's visibility is the mode flag for onBackPressed: GONE
	 * means article results are on screen.
	 */
	View emptyView;
	View cancelButton;
	GestureDetector gestureDetector;
	PullToRefreshListView refreshListView;
	private ListView tagListView;
	ListView articleListView;
	ItemListAdapter articleAdapter;
	/**
	 * Keeps the tag-click analytics event to one log per activity instance.
	 */
	private boolean tagSearchRecorded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fav_tag_list);

		refreshListView = (PullToRefreshListView) findViewById(R.id.fav_list);
		// Pulls start more loads through refreshListener, and each load ends with
		// onRefreshComplete in resultListener.
		refreshListView.setOnRefreshListener(refreshListener);

		articleListView = refreshListView.getRefreshableView();
		articleListView.setFadingEdgeLength(0);
		articleListView.setCacheColorHint(0);
		articleListView.setDivider(null);
		setBannerTextRes(R.string.search_article);
		titleView = (TextView) findViewById(R.id.top_banner_title);

		tagListView = (ListView) findViewById(R.id.fav_tag_list);
		tagListView.setEmptyView(findViewById(R.id.empty_view));
		emptyView = findViewById(R.id.fav_tag_list_empty_view);
		searchEdit = (EditText) findViewById(R.id.search_edittext);
		searchEdit.setHint(R.string.search_fav_article);
		cancelButton = findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			// Enter starts the search
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					findViewById(R.id.btn_search).performClick();
				}
				return false;
			}

		});
		
		// show the clear button only while there is text
		searchEdit.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
				
			}
		});

		findViewById(R.id.btn_search).setOnClickListener(this);

		setLeftButton(R.drawable.btn_back, this);

		tagListView.setOnItemClickListener(this);
		articleListView.setOnItemClickListener(this);

		// The adapter and the load tasks share sectionData, and resultListener copies its items
		// into the adapter after each load.
		articleAdapter = new ItemListAdapter(this, sectionData);
		articleListView.setAdapter(articleAdapter);

		// Tags load in the background, and tagListView gets an adapter only when showItems runs.
		TaskExecutor.execute(new FavTagsFetchTask(this), new Void[0]);

		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (e1 != null && e2 != null) {
							// Example: a touch from x=100,y=40 to x=300,y=90 gives minA=-200
							// (below -150) and maxA=200, which is greater than minV=50, so it
							// counts as a back gesture.
							int minV = (int) Math.abs(e1.getY() - e2.getY());
							int minA = (int) (e1.getX() - e2.getX());
							int maxA = Math.abs(minA);
							// a mostly horizontal fling to the right goes back
							if (minA < -150 && maxA > minV) {
								onBackPressed();
								return true;
							}

						}

						return false;
					}
				});

		// Both lists feed their touches to the same detector, so a fling over either list also
		// triggers the back behaviour.
		articleListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		tagListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Clears every trace of the previous query, both locally and in app, so a new search or tag
	 * starts at page 0 with an empty list instead of appending to old results.
	 */
	private void applyOrientation() {
		searchKeyword = null;
		tagId = null;
		pageIndex = 0;
		titleView.setText(R.string.search_article);
		app.clearPageIndex();
		app.clearSearchKeywords();
		app.clearTagId();
		articleAdapter.clearItems();
		sectionData.clearSectionData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// app keeps the page index while this screen is paused, for example during a detail view,
		// so paging resumes where it stopped.
		pageIndex = app.getPageIndex();
	}

	/**
	 * ready reports whether the load produced items. Paging advances only on success and only in
	 * keyword mode, because tag loads are not paged.
	 */
	LoadResultCallback resultListener = new LoadResultCallback() {
		@Override
		public void onResult(boolean ready) {
			if (ready) {
				if (tagId == null) {
					pageIndex++;
					app.setPageIndex(pageIndex);
				}
				// When the adapter was empty and items have arrived, it is attached to the list
				// again after being filled.
				if (articleAdapter.getCount() == 0
						&& sectionData.getItems().size() > 0) {
					articleAdapter.setItems(sectionData.getItems());
					articleListView.setAdapter(articleAdapter);
				} else {
					articleAdapter.setItems(sectionData.getItems());
				}

			}
			// If results already exist, a failed load only means there are no more pages, so a
			// short toast is shown and the list is kept. If no results exist, a different toast is
			// shown and the title is reset.
			if (articleAdapter.getCount() > 0) {
				emptyView.setVisibility(View.GONE);
				if (!ready) {
					showToast("\u6ca1\u6709\u66f4\u591a\u5185\u5bb9\u4e86");
				}

			} else {
				showToast("\u6ca1\u6709\u5185\u5bb9,\u8bf7\u91cd\u8bd5");
				titleView.setText(R.string.search_article);
			}
			// Runs in every case so the pull-to-refresh indicator never stays spinning.
			refreshListView.onRefreshComplete();
		}
	};

	private com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener refreshListener = new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Only a pull that did not come from the top loads more. A pull from the top starts no
			// task here.
			if (!refreshListView.hasPullFromTop()) {
				if (tagId != null) {
					// The task is kept in itemListener so that picking a tag can cancel it before
					// its result lands in cleared data.
					itemListener = new FavoriteLoadTask(
							FavTagMobileActivity.this, section, sectionData,
							tagId, resultListener);
				} else {
					itemListener = new FavoriteLoadTask(
							FavTagMobileActivity.this, section, sectionData,
							searchKeyword, pageIndex, resultListener);
				}
				TaskExecutor.execute(itemListener, new String[0]);
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			// Resetting first puts pageIndex back to 0, so each new keyword search starts from the
			// first page.
			applyOrientation();
			searchKeyword = searchEdit.getText().toString();
			// The reset above has already cleared the old results, so an empty box leaves an empty
			// list plus a hint toast.
			if (TextUtils.isEmpty(searchKeyword)) {
				ActivityNavigator.showToast(R.string.search_fav_keyword, this);
			} else {
				searchEdit.clearFocus();
				app.setSearchKeywords(searchKeyword);
				app.setPageIndex(pageIndex);
				titleView.setText("\u5173\u952e\u5b57\uff1a" + searchKeyword);
				TaskExecutor.execute(new FavoriteLoadTask(
						FavTagMobileActivity.this, section, sectionData,
						searchKeyword, pageIndex, resultListener), new String[0]);
			}
			break;
		case R.id.cancel:
			// Emptying the text also hides this button through the TextWatcher, and the keyboard
			// is then raised for a new entry.
			searchEdit.setText("");
			titleView.setText(R.string.search_article);
			((InputMethodManager)searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 0);
			break;
		case R.id.left_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// a tag was picked
		if (parent.getId() == tagListView.getId()) {
			// Stops any keyword or paging load still running, so its results cannot mix into the
			// tag results.
			if (itemListener != null) {
				itemListener.cancel(true);
				itemListener = null;
			}

			if (!tagSearchRecorded) {
				FlurryHelper.logEventResourceParam(R.string.event_fav_search_way, R.string.event_fav_search_item, R.string.event_fav_search_click_tag);
				tagSearchRecorded = true;
			}
			
			applyOrientation();
			searchEdit.setText("");
			// Position 0 is the placeholder row that showItems adds, so fetched tags start at
			// position 1.
			FavTag tag = ((FavTagAdapter) tagListView.getAdapter())
					.getTag(position);
			tagId = tag.getTagId();
			titleView.setText("\u6807\u7b7e\uff1a" + tag.getTagName());
			app.setTagId(tagId);
			itemListener = new FavoriteLoadTask(FavTagMobileActivity.this,
					section, sectionData, tagId, resultListener);
			TaskExecutor.execute(itemListener, new String[0]);
		} else if (parent.getId() == articleListView.getId()) {
			// an article was picked; map the row back to the item index,
			// skipping the ad row and the list headers
			if (articleAdapter.adPosition != AdapterView.INVALID_POSITION
					&& position > articleAdapter.adPosition) {
				position -= 1;
			}
			// Example: with the ad at row 3 and one header, a click on row 5 becomes 4 after
			// skipping the ad, then index 3 after removing the header.
			position = position - articleListView.getHeaderViewsCount();
			// The detail screen reads the section and its data from App, so both are published
			// before navigating.
			App.getInstance().setCurrentSection(section);
			App.getInstance().setCurrentSectionData(sectionData);
			ActivityNavigator.openDetailFromFavorites(FavTagMobileActivity.this,
					position, true);
		}
	}

	@Override
	public void onBackPressed() {
		// While results are shown, back only clears them and shows the empty view again, so the
		// next back reaches the else branch.
		if (emptyView.getVisibility() == View.GONE) {
			emptyView.setVisibility(View.VISIBLE);
			articleAdapter.clearItems();
			sectionData.clearSectionData();
			titleView.setText(R.string.search_article);
		} else {
			// Leaving the screen drops the saved search state from app, so a later visit starts
			// clean.
			app.clearPageIndex();
			app.clearSearchKeywords();
			app.clearTagId();
			finish();
			overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		// super still dispatches the event to the views, but the return value comes from the
		// gesture detector.
		return gestureDetector.onTouchEvent(event);

	}

	@Override
	protected final void showItems(ArrayList items) {
		// A fixed first row is built with tag id "null" and a count of "0", and it is added ahead
		// of the fetched tags.
		FavTag tag = new FavTag();
		tag.setFavNumInTag("0");
		tag.setTagId("null");
		tag.setTagName("\u901a\u8fc7\u6807\u7b7e\u67e5\u627e");
		if (items == null) {
			items = new ArrayList(1);
		}
		// A null result still gets a one-row list, so the placeholder always shows.
		items.add(0, tag);
		FavTagAdapter adapter = new FavTagAdapter(this, items);
		adapter.enableEditMode();
		tagListView.setAdapter(adapter);
	}
	
	@Override
	public final void applyTheme() {
		super.applyTheme();
		ThemeManager themeManager = ThemeManager.getInstance();
		themeManager.applyBackground(this, R.id.section, R.drawable.background);
		themeManager.applyTextColor(this, R.id.search_edittext, R.color.black);
		themeManager.applyResource(tagListView, R.drawable.fav_tag_list_divider);
		tagListView.setDividerHeight(1);
		
		// Either footer layout may be missing, so each one is themed only when present.
		LoadingLayout loadingLayout1 = refreshListView.getFooterLayout();
		if (loadingLayout1 != null) {
			loadingLayout1.setBackgroundDrawable(themeManager.getDrawable(R.drawable.refreshview_background));
			loadingLayout1.setTextColor(themeManager.getColor(R.color.pulldownlistview_color));
			loadingLayout1.setTimeTextColor(themeManager.getColor(R.color.pulldownlistview_time_color));
			themeManager.applyResource((View) (ImageView) loadingLayout1.findViewById(R.id.list_refresh_top), R.drawable.list_refresh_top);
		}
		
		LoadingLayout loadingLayout2 = refreshListView.getFooterLoadingView();
		if (loadingLayout2 != null) {
			loadingLayout2.setBackgroundDrawable(themeManager.getDrawable(R.drawable.refreshview_background));
			loadingLayout2.setTextColor(themeManager.getColor(R.color.pulldownlistview_color));
			loadingLayout2.setTimeTextColor(themeManager.getColor(R.color.pulldownlistview_time_color));
			themeManager.applyResource((View) (ImageView) loadingLayout2.findViewById(R.id.list_refresh_top), R.drawable.list_refresh_top);
		}
		
		themeManager.applyResource((View) articleListView, R.drawable.common_background);
		themeManager.applyResource(refreshListView, R.drawable.refreshview_background);
		
		themeManager.applyBackground(this, R.id.empty_view, R.drawable.background);
		themeManager.applyTextColor(this, R.id.empty_text, R.color.black);
		themeManager.applyResource(((ImageView) findViewById(R.id.btn_search)), R.drawable.btn_search);
		themeManager.applyResource(findViewById(R.id.btn_search), R.drawable.btn_search_background);
		themeManager.applyResource(findViewById(R.id.common_search_layout), R.drawable.search_edit_background);
		themeManager.applyResource(searchEdit, R.color.edittext_color);
		themeManager.applyResource(findViewById(R.id.subscription_search_banner_layout), R.drawable.shadow_bottom_background);
	}
}
