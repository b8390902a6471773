/*
 * Tablet search panel for favorites that does not display results itself. A keyword search or a
 * tag pick starts a FavoriteLoadTask on the shared section and sectionData. On success,
 * resultListener publishes that data to App, packs tagId, the keyword and the page index into a
 * result Intent, and closes the activity so the caller can show the items. Tags load in the
 * background and appear through showItems with a placeholder row first. A rightward fling, the
 * back button and the back key all simply finish.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.FavTagAdapter;
import com.peldevo.pad.base.App;
import com.peldevo.pad.fragments.FavGridFragment;
import com.peldevo.pad.model.FavTag;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;

public class FavTagPadActivity extends FavTagActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	EditText searchEdit;
	String searchKeyword = null;
	String tagId = null;
	/**
	 * Nothing in this class changes this value, so every search asks for page 0 and returns 0 in
	 * the result.
	 */
	int pageIndex = 0;

	ListView tagListView;
	View emptyView;
	View clearButton;
	GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_tag_grid);
		ScreenLayoutHelper.applyRightPanelLayout(this);
		tagListView = (ListView) findViewById(R.id.fav_tag_list);
		tagListView.setEmptyView(findViewById(R.id.empty_view));
		emptyView = findViewById(R.id.fav_tag_list_empty_view);
		searchEdit = (EditText) findViewById(R.id.search_edittext);
		clearButton = findViewById(R.id.cancel);
		clearButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

		setBannerTextRes(R.string.search_article);
		searchEdit = (EditText) findViewById(R.id.search_edittext);
		searchEdit.setHint(R.string.search_fav_article);
		clearButton = findViewById(R.id.cancel);
		clearButton.setOnClickListener(this);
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

		searchEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		

		findViewById(R.id.btn_search).setOnClickListener(this);
		setLeftButton(R.drawable.btn_back, this);
		findViewById(R.id.left_button).setOnClickListener(this);
		tagListView.setOnItemClickListener(this);
		// Tags load in the background, and tagListView gets its adapter only in showItems.
		TaskExecutor.execute(new FavTagsFetchTask(this), new Void[0]);
		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (e1 != null && e2 != null) {
							// Example: -20 * 7.5 is -150, so a touch from x=100 to x=260 with 40
							// px of vertical travel gives minA=-160 and maxA=160>40, which
							// finishes the panel.
							int minV = (int) Math.abs(e1.getY() - e2.getY());
							int minA = (int) (e1.getX() - e2.getX());
							int maxA = Math.abs(minA);
							// a mostly horizontal fling to the right goes back
							if (minA < -20 * 7.5 && maxA > minV) 
									{
								onBackPressed();
								return true;
							}

						}

						return false;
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
	 * On failure the panel stays open with a toast, and only a successful load hands the results
	 * back and closes it.
	 */
	private LoadResultCallback resultListener = new LoadResultCallback() {
		@Override
		public void onResult(boolean ready) {
			if (!ready) {
				showToast("\u6ca1\u6709\u5185\u5bb9,\u8bf7\u91cd\u8bd5");
			} else {
				App app = App.getInstance();
				app.setCurrentSection(section);
				// Makes sure the receiver of the section data gets a non-null pages map, even if
				// the load left it unset.
				if(sectionData.getPages() == null) {
					sectionData.setPages(new HashMap<>());
				}
				app.setCurrentSectionData(sectionData);
				Intent intent = new Intent();
				intent.putExtra("tagId",tagId);
				intent.putExtra("searchKeyWord", searchKeyword);
				intent.putExtra("pi", pageIndex);
				// FavGridFragment.searchRequestCode is passed here as the result code, together
				// with an Intent that holds the tag id, the keyword and the page index.
				FavTagPadActivity.this.setResult(FavGridFragment.searchRequestCode, intent);
				onBackPressed();
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			// An empty keyword shows a hint toast. Any other text starts a keyword load whose
			// result goes to resultListener.
			searchKeyword = searchEdit.getText().toString();
			if (searchKeyword.equals("") || searchKeyword == null) {
				ActivityNavigator.showToast(R.string.search_fav_keyword, this);
			} else {
				searchEdit.clearFocus();
				TaskExecutor.execute(new FavoriteLoadTask(this, section,
						sectionData, searchKeyword, pageIndex, resultListener), new String[0]);
			}
			break;
		case R.id.cancel:
			searchEdit.setText("");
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
			// Cancels a load that is still running, so only the newest tag's result reaches
			// resultListener.
			if (itemListener != null) {
				itemListener.cancel(true);
				itemListener = null;
			}

			searchEdit.setText("");
			FavTag tag = ((FavTagAdapter) tagListView.getAdapter())
					.getTag(position);
			// Position 0 is the placeholder row from showItems, so its id is the string "null".
			tagId = tag.getTagId();
			itemListener = new FavoriteLoadTask(FavTagPadActivity.this,
					section, sectionData, tagId, resultListener);
			TaskExecutor.execute(itemListener, new String[0]);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never clears state here, because the results are shown by the caller.
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		// The event still goes through super, but the return value comes from the gesture
		// detector.
		return gestureDetector.onTouchEvent(event);

	}

	@Override
	protected final void showItems(ArrayList items) {
		FavTag tag = new FavTag();
		tag.setFavNumInTag("0");
		tag.setTagId("null");
		tag.setTagName("\u901a\u8fc7\u6807\u7b7e\u67e5\u627e");
		if (items == null) {
			items = new ArrayList(1);
		}
		// The placeholder row always goes first, and a null fetch result still leaves a one-row
		// list.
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
		themeManager.applyResource(tagListView, R.drawable.fav_tag_list_divider);
		tagListView.setDividerHeight(1);
		themeManager.applyBackground(this, R.id.empty_view, R.drawable.background);
		themeManager.applyTextColor(this, R.id.empty_text, R.color.black);
		themeManager.applyResource(((ImageView) findViewById(R.id.btn_search)), R.drawable.btn_search);
		themeManager.applyResource(findViewById(R.id.btn_search), R.drawable.btn_search_background);
		themeManager.applyResource(findViewById(R.id.common_search_layout), R.drawable.search_edit_background);
		themeManager.applyResource(searchEdit, R.color.edittext_color);
		themeManager.applyResource(findViewById(R.id.subscription_search_banner_layout), R.drawable.shadow_bottom_background);
	}
}
