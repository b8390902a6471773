/*
 * Shows a user's personal page: a header built from intent extras (avatar, name, points) above a
 * pull-to-refresh list of that user's articles. UserTimelineTask loads the list, first with a null
 * cursor and then on each refresh with the id of the last loaded item. Tapping an article puts a
 * temporary Section and SectionData holding the adapter's items into App, then opens the detail
 * view at the tap position less the header rows. Phones get a translucent theme and a sliding
 * menu. Tablets finish with a slide-out transition instead. Image loading pauses while the list
 * scrolls.
 */
package com.peldevo.pad.sectioncenter;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.image.ImageLoader;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.adapter.HomepageArticleAdapter;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public class UserHomePageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	ListView listView;
	String userId;
	PullToRefreshListView pullList;
	/**
	 * Never assigned in this class; the refresh listener and onItemClick read it.
	 */
	HomepageArticleAdapter adapter;
	RelativeLayout loadingLayout;
	
	private ThemeManager skinManager = ThemeManager.getInstance();
	private GestureDetector gestureDetector;
	private SlidingMenu slidingMenu13;
	
	/**
	 * The cursor is the item id of the last loaded row. With 20 rows it is the id at index 19.
	 * With an empty or missing adapter it is null, the same as the first load.
	 */
	private OnRefreshListener refreshListener = new OnRefreshListener() {
		public final void onRefresh() {
			String lastItemId = null;
			if(adapter != null && adapter.getCount() > 0) {
				lastItemId = ((Item) adapter.getItem(adapter.getCount() - 1)).getItemId();
			}
			TaskExecutor.execute(new UserTimelineTask(UserHomePageActivity.this, lastItemId), new String[0]);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView to take effect.
		if (!DeviceUtil.isTablet()) {
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_homepage);
		userId = getIntent().getStringExtra("userId");
		ScreenLayoutHelper.applyRightPanelLayout(this);
		
		if (!DeviceUtil.isTablet()) {
			// Only phones get a sliding menu, and its presence decides which path onBackPressed
			// takes.
			slidingMenu13 = createSlidingMenu();
		}
		
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		((TextView) loadingLayout.findViewById(R.id.empty_text)).setText(R.string.loading);
		
		pullList = (PullToRefreshListView) findViewById(R.id.homepage_list);
		pullList.setPullToRefreshEnabled(true);
		pullList.setOnRefreshListener(refreshListener);
		listView = pullList.getRefreshableView();
		ListView refreshList = listView;
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.personal_info_row, null);
		if(getIntent() != null){
			String userAvatarUrl = getIntent().getStringExtra("userAvatarUrl");
			String userName = getIntent().getStringExtra("userName");
			String userExp = getIntent().getStringExtra("userExp");
			ImageView avatar = (ImageView) headerView.findViewById(R.id.personal_avatar);			
			ImageHelper.displayRoundedAvatar(userAvatarUrl, avatar);
			TextView name = (TextView) headerView.findViewById(R.id.personal_name);
			name.setText(userName);
			TextView exp = (TextView) headerView.findViewById(R.id.personal_exp);
			exp.setText("积分：" + userExp);
			RelativeLayout personalInfo = (RelativeLayout) headerView.findViewById(R.id.homepage_userinfo_layout);
			
			skinManager.applyAvatarBackgroundById(this, R.id.personal_avatar_layout, R.drawable.homepage_avatar_background);
			skinManager.applyResource(name, R.color.personalpage_text_color);
			skinManager.applyResource(exp, R.color.personalpage_text_color);
			skinManager.applyResource(personalInfo, R.drawable.bg_homepage_userinfo);
		}
		// The header is added as non-selectable, so it ignores taps, but it still counts in list
		// positions.
		refreshList.addHeaderView(headerView, null, false);

		listView.setOnItemClickListener(this);
		((TextView) findViewById(R.id.top_banner_title)).setText("个人主页");
		ImageView backBtn = (ImageView) findViewById(R.id.left_button);
		backBtn.setImageResource(R.drawable.btn_back);
		backBtn.setOnClickListener(this);
		// The first load passes a null cursor.
		TaskExecutor.execute(new UserTimelineTask(this, null), new String[0]);		
		final ImageLoader imageLoader = ImageLoader.getInstance();		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public final void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Image loading resumes when scrolling stops and pauses during both touch
				// scrolling and flings.
				case SCROLL_STATE_IDLE:
					imageLoader.resume();
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					imageLoader.pause();
					break;
				case SCROLL_STATE_FLING:
					imageLoader.pause();
					break;
				}
			}

			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 != null && e2 != null) {
					final int verticalMinDistance = 150;
					// As in the search screen, xGap is vertical and yGap is the signed horizontal
					// move. The swipe must go right by more than 150 and more than twice the
					// vertical drift: dx 200 with dy 90 passes because 200 > 180, while dy 120
					// fails because 200 < 240.
					int xGap = (int) Math.abs(e1.getY() - e2.getY());
					int yGap = (int) (e2.getX() - e1.getX());
					int absGap = Math.abs(yGap);
					if (yGap > verticalMinDistance && absGap > xGap * 2) {
						onBackPressed();
						return true;
					}
				}
				// Non-matching flings are reported as unhandled.
				return false;
			}
		});
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
	    // Header rows are subtracted to index the article list: with one header, tapping position
	    // 3 opens article 2.
	    int actualPosition = position - listView.getHeaderViewsCount();
	    Section section = new Section();
	    SectionData data = new SectionData();
		section.setTitle("个人主页");
		section.setSectionType(SectionType.PELDEVO);
		// The detail view is given all loaded items, not just the tapped one, so it can move
		// between them.
		data.setItems(adapter.getItems());
		// The section and data must be in App before the detail view opens, because only the
		// position is passed to it.
		App.getInstance().setCurrentSection(section);
		App.getInstance().setCurrentSectionData(data);
		ActivityNavigator.openDetailFromPersonalPage(this, actualPosition);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		}		
	}

	public void onBackPressed() {
        if (slidingMenu13 != null) {
        	slidingMenu13.close();
        } else {
        	onMenuTouch();
        }
    }
	
	@Override
	public final void onMenuTouch() {
        finish();
        // Only tablets get the slide-out animation; phones finish without an override.
        if(DeviceUtil.isTablet()) {
        	overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
        }
	}

	@Override
	public final void applyTheme() {
	    super.applyTheme();
	    
	    skinManager.applyBackgroundById(this, R.id.personal_homepage, R.drawable.background);
	    skinManager.applyBackgroundById(this, R.id.loading_layout, R.drawable.background);
	    skinManager.applyBackgroundById(this, R.id.top_banner, R.drawable.top_banner_noshadow);
	    skinManager.applyResourceById(this, R.id.right_button, R.drawable.btn_logout);
	    skinManager.applyResourceById(this, R.id.left_button, R.drawable.btn_back);
	        
	    // Each loading layout is skinned only when the pull list supplies it.
	    LoadingLayout loadingLayout = pullList.getFooterLayout();
	    if(loadingLayout != null) {
	        ImageView arrow = (ImageView) loadingLayout.findViewById(R.id.list_refresh_top);
	        skinManager.applyResource((View) arrow, R.drawable.list_refresh_top);
	    }  
	    
	    loadingLayout  = pullList.getFooterLoadingView();  
	    if(loadingLayout != null) {
	        ImageView arrow = (ImageView) loadingLayout.findViewById(R.id.list_refresh_top);
	        skinManager.applyResource((View) arrow, R.drawable.list_refresh_top);
	    }
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Views receive the event first, and the detector's result becomes the return value.
		super.dispatchTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}
}
