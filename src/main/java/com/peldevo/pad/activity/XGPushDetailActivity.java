/*
 * Shows one article built from the launching Intent's section and item ids, with a bottom bar or,
 * on smart-bar devices, an options menu for favorite, share, comments and more. onCreate picks a
 * theme, wires the bar and a fling detector, restores the saved reading mode, and then calls
 * bindIntent. onNewIntent also calls bindIntent, so a running instance is rebound to a new
 * article. bindIntent starts an ItemCountTask that reports back through onCountsLoaded, which
 * updates the comment badge or menu icon and the like counts.
 */
package com.peldevo.pad.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ReaderPopups;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

public class XGPushDetailActivity extends DetailActivity implements View.OnClickListener, CountCallback {

	/**
	 * True when from_source is "from_recommend" or "from_detail_ads". It makes onMenuTouch finish
	 * instead of running PushDetailLoadTask, and onCreate creates a sliding menu in that case.
	 */
	private boolean fromRecommend = false;
	private ImageView favoriteButton;
	
	/**
	 * Set from the latest count result on smart-bar devices and read by onPrepareOptionsMenu to
	 * pick the comment icon.
	 */
	private boolean hasComment = false;
	private DetailArticleView articleView;
	/**
	 * Fixed once in onCreate from NetworkUtil.isSmartBarDevice(). When true, the options menu
	 * replaces the bottom panel, and menu state is refreshed through invalidatePanelMenu.
	 */
	private boolean isMx2 = false;
	private View bottomPanel;	
	private View banner;
	/**
	 * Fed every event from dispatchTouchEvent, so flings are seen even when a child view consumes
	 * the touch.
	 */
	private GestureDetector gestureDetector2;
	private ThemeManager themeHelper;
	ImageView exitFullscreenButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launches from inside an article (recommendation or detail ad) only finish on back.
		fromType = getIntent().getStringExtra("from_source");
		fromRecommend = "from_recommend".equals(fromType) || "from_detail_ads".equals(fromType);
		isMx2 = NetworkUtil.isSmartBarDevice();
		// setTheme runs before setContentView so the chosen theme applies to the inflated layout.
		// A non-smart-bar launch from inside an article keeps the manifest theme.
		if(isMx2) {
			setTheme(R.style.Theme_MX2);
		} else if(!fromRecommend){
			setTheme(android.R.style.Theme_NoTitleBar);
		}
		final Intent intent = getIntent();
		fromType = intent.getStringExtra("from_source");
		
		setContentView(R.layout.detail_push);		
		
		// Only near-horizontal flings count, meaning the horizontal travel must exceed four times
		// the vertical travel. distanceX is start minus end, so a rightward swipe gives a negative
		// value.
		gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{

			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY)
			{
				int distanceX, distanceY, absDistanceX;
				if (e1 != null && e2 != null)
				{
					distanceY = (int) Math.abs(e1.getY() - e2.getY());
					distanceX = (int) (e1.getX() - e2.getX());
					absDistanceX = Math.abs(distanceX);
					// For example, a swipe 200 px to the right with 30 px of vertical drift gives
					// distanceX -200 < -150 and 200 > 120, so it goes back. A swipe 120 px to the
					// left with 20 px of drift gives 120 > 100 and 120 > 80, so it opens the
					// comments.
					if (slidingMenu3 == null && distanceX < -150
							&& absDistanceX > distanceY * 4)
					{
						FlurryHelper.logEventResourceParam(
								R.string.event_detail_back_way,
								R.string.event_detail_back,
								R.string.event_detail_back_byfling);
						onBackPressed();
						return true;
					} else if (distanceX > 100 && absDistanceX > distanceY * 4)
					{
						FlurryHelper.logEventResourceParam(
								R.string.event_detail_group,
								R.string.event_detail_item,
								R.string.event_detail_fling_comment);
						openComments();
						return true;
					}
				}
				return false;
			}
		});
		
		// When created here, slidingMenu3 is non-null, which disables the back-by-fling branch
		// above.
		if (fromRecommend)
			slidingMenu3 = createSlidingMenu();
		FrameLayout con = (FrameLayout) findViewById(R.id.detail_content);
		articleView = new DetailArticleView(this, true);
		con.addView(articleView);
		
		banner = findViewById(R.id.detail_banner);
		imageView = (ImageView)findViewById(R.id.comment);
		titleView = (TextView) findViewById(R.id.comment_num);
		exitFullscreenButton = (ImageView) findViewById(R.id.btn_exit_fullscreen);
		exitFullscreenButton.setOnClickListener(this);
		themeHelper = ThemeManager.getInstance();
		
		// 初始化底部栏
		favoriteButton = (ImageView) banner.findViewById(R.id.favorite_btn);
		favoriteButton.setOnClickListener(this);
		imageView = (ImageView)banner.findViewById(R.id.comment);
		titleView = (TextView)banner.findViewById(R.id.comment_num);
		View shareButton = banner.findViewById(R.id.share_btn);
		shareButton.setOnClickListener(this);
		View moreOpr = banner.findViewById(R.id.more_btn);
		moreOpr.setOnClickListener(this);
		View comment_layout = banner.findViewById(R.id.comment_layout);
		comment_layout.setOnClickListener(this);
		View nextButton = banner.findViewById(R.id.next_article);
		nextButton.setOnClickListener(this);
		bottomPanel = findViewById(R.id.detail_banner_content);
		// On smart-bar devices the action bar shows no title or icon and gets black backgrounds.
		// Other devices restore the last reading mode saved under "detail_fullscreen" by
		// showFullscreen and onReadingModeChanged.
		if(NetworkUtil.isSmartBarDevice()){
			bottomPanel.setVisibility(View.GONE);
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayOptions(0);
			actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.black));
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
			TaskExecutor.applyActionBarStyle(actionBar);
			TaskExecutor.applySplitActionBarStyle(actionBar);
		}else if(ConfigPrefs.getConfigFlag("detail_fullscreen", this))
			showFullscreen();
		else
			onReadingModeChanged();		
		// Runs last because it uses articleView, banner, favoriteButton and themeHelper, which are
		// all set above.
		bindIntent(intent);
	}

	@Override
	protected void onNewIntent(Intent intent){
		fromType = intent.getStringExtra("from_source");
		bindIntent(intent);
	}
	
	/**
	 * Creates a fresh Section and Item from the extras instead of loading stored ones, so the item
	 * starts with default flags. A missing section_type extra maps through
	 * SectionType.getSectionType(0).
	 */
	private void bindIntent(Intent intent){
		String sectionId = intent.getStringExtra("section_id");
		int sectionType = intent.getIntExtra("section_type", 0);
		String itemId = intent.getStringExtra("item_id");
		this.section = new Section();
		this.section.setId(sectionId);
		this.section.setSectionType(SectionType.getSectionType(sectionType));
		this.item = new Item();
		item.setItemId(itemId);
		item.setSectionId(sectionId);
		item.setSectionType(this.section.getSectionType());
		// The type is always ARTICLE here, so with paging method one both page buttons are shown
		// and get click handlers.
		item.setItemType(ItemType.ARTICLE);
		articleView.setItem(item);
		detailView = articleView;
		ImageView shareButton = (ImageView) banner.findViewById(R.id.share_btn);
		if(canShareToWeibo())
			themeHelper.setImage(shareButton, R.drawable.forward_button);
		else
			themeHelper.setImage(shareButton,R.drawable.btn_share);
		if (item != null)
		{
			if (item.isFav()) {
				themeHelper.setImage(favoriteButton, R.drawable.btn_fav);
			}
			else {
				themeHelper.setImage(favoriteButton, R.drawable.btn_unfav);
			}
		}
		item.setRead(true);
		if (ConfigPrefs.isPagingMethodOne(this))
		{
			if (item.getItemType() == ItemType.ARTICLE)
			{
				View pageUpButton = findViewById(R.id.page_up);
				pageUpButton.setVisibility(View.VISIBLE);
				pageUpButton.setOnClickListener(this);
				View pageDownButton = findViewById(R.id.page_down);
				pageDownButton.setVisibility(View.VISIBLE);
				pageDownButton.setOnClickListener(this);
			}
			else
			{
				findViewById(R.id.page_up).setVisibility(View.GONE);
				findViewById(R.id.page_down).setVisibility(View.GONE);
			}
		}
		else
		{
			findViewById(R.id.page_up).setVisibility(View.GONE);
			findViewById(R.id.page_down).setVisibility(View.GONE);
		}

		// Resets the badge to the no-comment state so the previous article's count is not shown
		// while the new count loads.
		themeHelper.setImage(imageView, R.drawable.icon_no_comment);
		titleView.setText("");
		titleView.setVisibility(View.GONE);
		// When offline no task starts and the badge stays empty. Any count task from an earlier
		// item is cancelled first so its result does not overwrite this one.
		if(NetworkUtil.isNetworkConnected()) {
			if(helper != null){
				helper.cancel(true);
			}
			helper = new ItemCountTask(item, this);
			TaskExecutor.execute(helper, new String[0]);
		}
		// Asks the framework to call onPrepareOptionsMenu again so the menu icons follow the new
		// item.
		if(isMx2){
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		}
	}
	
	@Override
	public final void ensureFavorite() {
		if (item.isFav()) {
			FavoriteApi.removeFavorite(item);
			themeHelper.setImage(favoriteButton, R.drawable.btn_unfav);
			ActivityNavigator.showToast(R.string.unfavorite_success, this);
		}
		else {
			FavoriteApi.addFavorite(item);
			themeHelper.setImage(favoriteButton, R.drawable.btn_fav);
			ActivityNavigator.showToast(R.string.favorite_success, this);
		}
		if(isMx2)
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	@Override
	public void onClick(View v) {
		// Each bar button logs an analytics event before acting. The page buttons act only when
		// hasPrevious or hasNext allows it.
		switch (v.getId()) {
		case R.id.page_up:
			if (hasPrevious())
				loadPreviousArticle();
			break;
		case R.id.page_down:
			if (hasNext())
				loadNextArticle();
			break;
		case R.id.favorite_btn:
			FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_click_fav);
			ensureFavorite();					
			break;
		case R.id.share_btn:
			FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_click_share);
			// The same check chooses the share button icon in bindIntent and applyTheme, so the
			// icon matches the action taken here.
			if(canShareToWeibo()){
				ActivityNavigator.openTweetWithItem(section.getSectionType().getName(), item, this);
			}else{
				dialog = ShareUtil.createSharePanel(this);
			}
			break;
		case R.id.more_btn:
			FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_click_more);
			showMoreMenu();
			break;
		// Leaving fullscreen goes through onReadingModeChanged, which also stores the mode for the
		// next launch.
		case R.id.btn_exit_fullscreen:
			onReadingModeChanged();
			break;
		case R.id.comment_layout:
			FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_click_comment);
			openComments();
			break;
		// Only shows a toast; no article is loaded.
		case R.id.next_article:
			ActivityNavigator.showToastText("暂无下一篇",this);
			break;			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_font_adjust:
			dialog = ReaderPopups.createFontBrightDialog(this);
			break;
		case R.id.menu_reward:
			// Without a login it opens registration with request code 1 and skips the reward
			// screen.
			if(!AccountUtil.isLoggedIn()){
				ActivityNavigator.showToastText("请先登录您的示例帐号",this);
				ActivityNavigator.openRegisterAccountForResult(this, "DetailMenuMore", 1);
				break;
			}
			if(section != null){
				FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_reward);
				ActivityNavigator.openReward(this, section.getId(), section.getSectionType().value);
			}
			break;
		case R.id.menu_label:
			FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_click_tag);
			showTagDialog();
			break;
		case R.id.menu_favorite:
			FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_click_fav);
			ensureFavorite();					
			break;
		case R.id.menu_comment:
			FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_click_comment);
			openComments();
			break;
		case R.id.menu_share:
			FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_click_share);
			dialog = ShareUtil.createSharePanel(this);
			break;
		case R.id.menu_forward:
			ActivityNavigator.openTweetWithItem(section.getSectionType().getName(), this.item, this);
			break;
		case R.id.menu_previous:
			ActivityNavigator.showToastText("暂无上一篇", this);
			break;
		case R.id.menu_next:
			ActivityNavigator.showToastText("暂无下一篇", this);
			break;
		}
		return false;
	}
	
	@Override
	public final void onMenuTouch() {
		if(fromRecommend)
		{
			finish();
			overridePendingTransition(R.anim.stay,R.anim.push_right_out_highspeed);			
		}
		else
		{
			TaskExecutor.execute(new PushDetailLoadTask(this), new String[0]);					
		}		 
	}
	

	@Override
	public final void onPageScrolled(int fontSize) {
		if (this.detailView != null)
			this.detailView.setFontSize(fontSize);
			
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (detailView != null)
			detailView.refresh();
		if(isMx2){
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayOptions(0);
			actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.black));
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
			TaskExecutor.applyActionBarStyle(actionBar);
			TaskExecutor.applySplitActionBarStyle(actionBar);
		}
		if(DeviceUtil.refreshPadFoneType(this))
			recreateIfSupported();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (item != null)
		{
			if (item.isFav()) {
				menu.findItem(R.id.menu_favorite).setIcon(R.drawable.btn_fav);
			} else {
				menu.findItem(R.id.menu_favorite).setIcon(R.drawable.mx_menu_fav);
			}	
			if (hasComment) {
				menu.findItem(R.id.menu_comment).setIcon(R.drawable.icon_has_comment);
			} else {
				menu.findItem(R.id.menu_comment).setIcon(R.drawable.icon_no_comment);
			}
			if (item.getItemType() != ItemType.ARTICLE)
				menu.removeItem(R.id.menu_reward);
		}
		// Exactly one of share or forward stays in the menu, matching what the share button does
		// in onClick.
		if(canShareToWeibo()){
			menu.removeItem(R.id.menu_share);
		}else{
			menu.removeItem(R.id.menu_forward);
		}
		// Tagging needs both a login and canTag().
		if (!AccountUtil.isLoggedIn() || !canTag()) {
			menu.removeItem(R.id.menu_label);
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean createitem = false;
		if(isMx2){
			createitem = true;
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_detail_mx2, menu);
		}
		return createitem;
	}
	
	@Override
	public final void applyTheme() {
		super.applyTheme();
		if (detailView != null)
			detailView.applyTheme();
		themeHelper.setViewBackground(this, R.id.detail_banner_content, R.drawable.detail_banner_background);
		if (item != null)
		{
			if (item.isFav()) {
				themeHelper.setImage(favoriteButton, R.drawable.btn_fav);
			}
			else {			
				themeHelper.setImage(favoriteButton, R.drawable.btn_unfav);
			}					
		}
		// The comment icon is chosen from the badge's visibility, which onCountsLoaded last set.
		if(!isMx2){
			if(titleView.getVisibility() == View.GONE)
				themeHelper.setImage(imageView, R.drawable.icon_no_comment);						
			else {
				themeHelper.setTextColor(titleView, R.color.detail_mobile_comment_text_color);		
				themeHelper.setBackground((View) titleView, R.drawable.bg_comment_num);
				themeHelper.setImage(imageView, R.drawable.icon_has_comment);
				
			}	
		}
		themeHelper.setImage((ImageView) banner.findViewById(R.id.share_btn), R.drawable.btn_share);
		themeHelper.setImage((ImageView) banner.findViewById(R.id.next_article), R.drawable.btn_followed_article);
		themeHelper.setImage((ImageView) banner.findViewById(R.id.more_btn), R.drawable.btn_more_opr);
		themeHelper.setImage(exitFullscreenButton, R.drawable.btn_exit_fullscreen);
		if(canShareToWeibo())
			themeHelper.setImage((ImageView) banner.findViewById(R.id.share_btn), R.drawable.forward_button);
		else
			themeHelper.setImage((ImageView) banner.findViewById(R.id.share_btn),R.drawable.btn_share);
		themeHelper.setViewBackground(this, R.id.content_view, R.drawable.detail_background);
		themeHelper.setViewBackground(this, R.id.banner_line, R.drawable.detail_banner_line);
	}

	@Override
	public final void onCountsLoaded(int[] counts)
	{
		int count = 0;
		if(counts != null){
			count = counts[0];
		}
		if (isMx2)
		{
			hasComment = count != 0;
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		}
		else
		{
			if (count == 0)
			{
				titleView.setText("");
				titleView.setVisibility(8);
				themeHelper.setImage(imageView, R.drawable.icon_no_comment);
			}
			else
			{
				titleView.setText("");
				// For example, 1500 comments show as "999"; 42 shows as "42".
				if (count > 999)
				{
					titleView.setText("999");
				}
				else
				{
					titleView.setText(count + "");
				}
				titleView.setVisibility(View.VISIBLE);
				themeHelper.setTextColor(titleView, R.color.detail_mobile_comment_text_color);
				themeHelper.setBackground((View) titleView, R.drawable.bg_comment_num);
				themeHelper.setImage(imageView, R.drawable.icon_has_comment);
			}
		}
		if ((counts != null) && (counts.length == 3))
		{
			Item item = getItem();
			if (item != null)
			{
				// Counts only ever rise here. A lower server value never replaces a higher local
				// one before the detail view is updated.
				if (item.getLikeNum() < counts[1])
					item.setLikeNum(counts[1]);
				if (item.getDisLikeNum() < counts[2])
					item.setDisLikeNum(counts[2]);
			}
			DetailView view = getDetailView();
			updateLikeCount(view);
			updateDislikeCount(view);
		}
	
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		super.dispatchTouchEvent(ev);
		return gestureDetector2.onTouchEvent(ev);
	}

	@Override
	public final void showFullscreen()
	{
		if(bottomPanel.getVisibility() == View.VISIBLE){
			Animation exitAcction = AnimationUtils.loadAnimation(this, R.anim.detail_bottom_panel_exit);
			bottomPanel.setAnimation(exitAcction);
			bottomPanel.setVisibility(View.GONE);
			exitFullscreenButton.postDelayed(new Runnable()
			{public final void run()
					{
						exitFullscreenButton.setVisibility(View.VISIBLE);
					}
			}, 1000);
		}
		ConfigPrefs.putConfigBoolean("detail_fullscreen", true, this);
	}

	@Override
	public final void onReadingModeChanged() {
		if(bottomPanel.getVisibility() == View.GONE){
			Animation enterAcction = AnimationUtils.loadAnimation(this, R.anim.detail_bottom_panel_enter);
			bottomPanel.setAnimation(enterAcction);
			bottomPanel.setVisibility(View.VISIBLE);
			exitFullscreenButton.postDelayed(new Runnable()
			{public final void run()
					{
						exitFullscreenButton.setVisibility(View.GONE);
					}
			}, 250);
		}
		ConfigPrefs.putConfigBoolean("detail_fullscreen", false, this);
	}
	
}
