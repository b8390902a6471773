/*
 * Search screen for subscribable groups. The int extra "value" selects the banner title and hint,
 * and for Sina or QQ it stores a token in sourceUrl. A search starts on Enter or the search button
 * through applyOrientation. That method resets results and pageIndex and runs a
 * SubscriptionSearchTask with the typed keyword. A footer tap runs another task with the stored
 * keyword and no reset. Tapping a result stores its group in App and opens the preview. Back, the
 * back button and a rightward swipe all close the sliding menu or finish the activity.
 */
package com.peldevo.pad.sectioncenter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.List;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public class SubscriptionSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Reset to 0 for every new search; it is not advanced in this class.
	 */
	int pageIndex = 0;
	List results;
	ListView resultList;
	SubscribableGroupAdapter adapter;
	ProgressBar progressBar;
	View footerView;
	private EditText searchEdit;
	ImageView clearButton;
	
	private String keyword;
	private String title;
	private String hint;
	/**
	 * Holds the Sina or QQ token and stays null for every other type.
	 */
	String sourceUrl;
	int sectionType;	
	
	private ThemeManager skinManager = ThemeManager.getInstance();
	GestureDetector gestureDetector;
	private SlidingMenu slidingMenu12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_CustomScrollBar);
		// The extra defaults to -1 when absent.
		sectionType = getIntent().getIntExtra("value", -1);
		if(sectionType == SectionType.SINA.value) {
			title = "新浪微博";
			hint = getResources().getString(R.string.add_weibo);
			sourceUrl = SectionAuth.getSinaToken();
		} else if(sectionType == SectionType.QQ.value){
			title = "腾讯微博";
			hint = getResources().getString(R.string.add_weibo);
			sourceUrl = SectionAuth.getQqToken();
		} else if(sectionType == SectionType.QQ_DEFINED.value){
			// QQ space gets its own title and hint but no token.
			title = "QQ空间";
			hint = getResources().getString(R.string.add_qq);
		} else {
			title = "搜索";
			hint = getResources().getString(R.string.search_hint);
		}
		setContentView(R.layout.subscription_search);		
		slidingMenu12 = createSlidingMenu();
		clearButton = (ImageView) findViewById(R.id.cancel);
		clearButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_edittext);
		searchEdit.setHint(hint);
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			public final boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only on ACTION_UP starts one search per Enter press. Returning false
				// lets the EditText still handle the key.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
					applyOrientation();
				return false;
			}
		});		
		searchEdit.addTextChangedListener(new TextWatcher() {
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the field has text.
				if(s.length() > 0){
					clearButton.setVisibility(View.VISIBLE);
				}else{
					clearButton.setVisibility(View.GONE);
				}
			}

			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public final void afterTextChanged(Editable s) {
			}
			
		});
		
		((TextView) findViewById(R.id.top_banner_title)).setText(title);
		ImageView searchSubscription = (ImageView) findViewById(R.id.btn_search);		
		searchSubscription.setOnClickListener(this);
		ImageView backBtn = (ImageView) findViewById(R.id.left_button);
		backBtn.setImageResource(R.drawable.btn_back);
		backBtn.setOnClickListener(this);
		
		resultList = (ListView) findViewById(R.id.section_list);
		resultList.setDividerHeight(0);
		resultList.setOnItemClickListener(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		footerView = inflater.inflate(R.layout.footer_view, null);
		final TextView footerText = (TextView) footerView.findViewById(R.id.footer_text);		
		footerText.setText(R.string.add_get_more);
		progressBar = (ProgressBar) footerView.findViewById(R.id.footer_progress);
		// Footer taps arrive in onClick, which matches them by the id footer_view_layout, so that
		// id must be on the footer's root view.
		footerView.setOnClickListener(this);
		resultList.addFooterView(footerView);
		
		skinManager.applyBackgroundById(this, R.id.subscription_search_layout, R.drawable.background);
		skinManager.applyResource(searchSubscription, R.drawable.btn_search);
		// The View cast selects the other applyResource overload, so a background is set on the
		// same button that just got its image.
		skinManager.applyResource((View) searchSubscription, R.drawable.btn_search_background);
		skinManager.applyResource(findViewById(R.id.common_search_layout), R.drawable.search_edit_background);
		skinManager.applyResource(searchEdit, R.color.edittext_color);
		skinManager.applyResource(findViewById(R.id.subscription_search_banner_layout), R.drawable.shadow_bottom_background);
		skinManager.applyResource(findViewById(R.id.search_keyword_title), R.drawable.keyword_search_title);
		
		if(gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 != null && e2 != null) {
						final int verticalMinDistance = 150;
						// xGap is the vertical distance and yGap the signed horizontal one. For
						// example, a move from (100,200) to (300,250) gives yGap 200 > 150 and
						// xGap 50, so it counts as a back swipe.
						int xGap = (int) Math.abs(e1.getY() - e2.getY());
						int yGap = (int) (e2.getX() - e1.getX());
						if (yGap > verticalMinDistance && yGap > xGap) {
							onBackPressed();
							return true;
						}
					}
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});
		}
	}
	
	protected void onResume() {
		super.onResume();
		// The list is redrawn on return, for example after coming back from the preview.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			applyOrientation();
			break;
		case R.id.cancel:
			// Clearing the field hides the result list and shows the soft keyboard again for new
			// input.
			searchEdit.setText("");
			resultList.setVisibility(View.GONE);
			InputMethodManager inputMethodManager = (InputMethodManager)searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(searchEdit, 0);
			break;
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.footer_view_layout:
			// Unlike applyOrientation, this keeps results and pageIndex and reuses the last
			// keyword, to load further results.
			TaskExecutor.execute(new SubscriptionSearchTask(this), new String[]{keyword});
			break;
		}
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		SectionGroup item = (SectionGroup) adapter.getItem(position);
		App.getInstance().setCurrentSectionGroup(item);
		ActivityNavigator.openSubscriptionPreview(this, "search", null);
	}
	
	final void applyOrientation() {
		// Results and the page counter are reset before the keyword is read, so each search starts
		// from the first page.
		results = null;
		pageIndex = 0;
		keyword = searchEdit.getText().toString();
		if(keyword.equals("") || keyword == null){
			// An empty keyword hides the list and shows a prompt made of the add_please_enter text
			// followed by the hint.
			resultList.setVisibility(View.GONE);
			ActivityNavigator.showToastText(getResources().getString(R.string.add_please_enter) + hint, this);
		}else{
			TaskExecutor.execute(new SubscriptionSearchTask(this), new String[]{keyword});
		}
	}
	
	/**
	 * Views receive the event first. The return value then comes only from the gesture detector,
	 * so swipes are seen wherever they start.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}
	
	public void onBackPressed() {
        // With a sliding menu, back only closes the menu; without one, it finishes through
        // onMenuTouch.
        if (slidingMenu12 != null) {
        	slidingMenu12.close();
        } else {
        	onMenuTouch();
        }
    }
	
	@Override
	public final void onMenuTouch() {
        finish();
        // The slide-right transition is applied only when there is no sliding menu.
        if(slidingMenu12 == null) {
        	overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
        }
	}
}
