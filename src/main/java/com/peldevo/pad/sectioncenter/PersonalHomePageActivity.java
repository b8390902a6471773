/*
 * Shows the signed-in user's profile header (avatar, name, points, shells) above a pull-to-refresh
 * list of that user's articles. An initial task loads the first page; each refresh loads items
 * older than the last one listed. Tapping the avatar offers camera or gallery, and the chosen
 * image URI goes to AvatarDecodeTask. On phones the activity uses a sliding menu, so back opens
 * the menu; on tablets back finishes the activity with a slide-out.
 */
package com.peldevo.pad.sectioncenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.image.ImageLoader;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.adapter.HomepageArticleAdapter;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.io.File;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public class PersonalHomePageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	ListView listView;
	HomepageArticleAdapter adapter;
	PullToRefreshListView pullToRefreshListView;
	RelativeLayout loadingLayout;
	ImageView avatarView;
	private SlidingMenu slidingMenu8;
	private ThemeManager themeHelper2 = ThemeManager.getInstance();
	/**
	 * The dialog maps item 0 of this array to the camera and item 1 to the gallery.
	 */
	private int imageSourceArrayId = R.array.image_source;
	/**
	 * Set just before launching the camera, kept in saved instance state across recreation, and
	 * read then cleared in onActivityResult.
	 */
	Uri cameraImageUri = null;
	byte[] pendingImageBytes = null;
	private GestureDetector gestureDetector;

	private com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener onRefreshListener = new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Refresh pages backwards from the last listed item's id. It stays null when the
			// adapter is unset or empty, which asks for the list without that id.
			String beforeId = null;
			if (adapter != null && adapter.getCount() > 0) {
				Item lastItem = (Item)adapter.getItem(adapter.getCount() - 1);
				beforeId = lastItem.getItemId();
			}
			PersonalTimelineTask personalTimelineTask = new PersonalTimelineTask(PersonalHomePageActivity.this, beforeId);
			TaskExecutor.executeTask(personalTimelineTask, new String[0]);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target URI so a result arriving after recreation still knows where
		// the photo was written.
		if (savedInstanceState != null) {
			cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
		}
		// The theme must be set before setContentView to affect the inflated layout; tablets keep
		// the default theme.
		if (!DeviceUtil.isTablet()) setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		this.setContentView(R.layout.personal_homepage);
		ScreenLayoutHelper.applyRightPanelLayout(this);
		// slidingMenu8 stays null on tablets, and that null is what onBackPressed uses to choose
		// between showing the menu and finishing.
		if (!DeviceUtil.isTablet()) slidingMenu8 = createSlidingMenu();

		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		TextView emptyText = (TextView) loadingLayout.findViewById(R.id.empty_text);
		emptyText.setText(R.string.loading);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.homepage_list);
		pullToRefreshListView.setPullToRefreshEnabled(true);
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		listView = pullToRefreshListView.getRefreshableView();

		View infoRow = LayoutInflater.from(this).inflate(R.layout.personal_info_row, null);
		avatarView = (ImageView) infoRow.findViewById(R.id.personal_avatar);
		ImageHelper.displayRoundedAvatar(AccountUtil.getAvatarUrl(), avatarView);
		avatarView.setOnClickListener(this);
		TextView name = (TextView) infoRow.findViewById(R.id.personal_name);
		name.setText(AccountUtil.getUserName());
		TextView exp = (TextView) infoRow.findViewById(R.id.personal_exp);
		// Labels read "points:" and "shells:"; the shell count shows empty when no value is
		// stored.
		exp.setText("积分：" + AccountUtil.getPoints());
		TextView coin = (TextView) infoRow.findViewById(R.id.personal_coin);
		coin.setText("贝壳：" + ConfigPrefs.getStringWithDefault("peldevo_coin", "", App.getInstance()));
		RelativeLayout userInfoLayout = (RelativeLayout) infoRow.findViewById(R.id.homepage_userinfo_layout); 
		userInfoLayout.setOnClickListener(this);
		
		themeHelper2.applyLayoutBackgroundById(this, R.id.personal_avatar_layout, R.drawable.homepage_avatar_background);
		themeHelper2.applyTextColor(name, R.color.personalpage_text_color);
		themeHelper2.applyTextColor(exp, R.color.personalpage_text_color);
		themeHelper2.applyTextColor(coin, R.color.personalpage_text_color);
		themeHelper2.applyBackground(userInfoLayout, R.drawable.bg_homepage_userinfo);

		// The header is added as non-selectable, yet it still shifts list positions by one, which
		// onItemClick subtracts.
		this.listView.addHeaderView(infoRow, null, false);
		this.listView.setOnItemClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.top_banner_title);
		titleTextView.setText("个人主页");
		ImageView button = (ImageView) findViewById(R.id.left_button);
		button.setImageResource(R.drawable.btn_back);
		button.setOnClickListener(this);

		ImageView logoutButton = (ImageView) findViewById(R.id.right_button);
		logoutButton.setVisibility(View.VISIBLE);
		logoutButton.setImageResource(R.drawable.btn_logout);
		logoutButton.setOnClickListener(this);

		InitialSectionsTask initialSectionsTask = new InitialSectionsTask(this);
		TaskExecutor.executeTask(initialSectionsTask, new String[0]);

		final ImageLoader loadController = ImageLoader.getInstance();
		// Image loading pauses while the list is touched or flung and resumes once scrolling is
		// idle.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						loadController.resume();
						break;
					case SCROLL_STATE_FLING:
						loadController.pause();
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						loadController.pause();
						break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
		});
		
		this.gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) return false;
				int dy = (int) Math.abs(e1.getY() - e2.getY());
				// dx is end minus start, so rightward is positive, and the swipe must be more than
				// twice as wide as it is tall. Example: dx 200 with dy 80 passes (200 > 160); with
				// dy 120 it is ignored (200 < 240).
				int dx = (int) (e2.getX() - e1.getX());
				int absDx = Math.abs(dx);
				if (dx > 150 && absDx > dy * 2) {
					onBackPressed();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Example: with one header, tapping the first article gives position 1 and index 0.
		int index = position - listView.getHeaderViewsCount();
		Section currentSection = new Section();
		SectionData currentSectionData = new SectionData();
		currentSection.setTitle("个人主页");
		currentSection.setSectionType(SectionType.PELDEVO);
		// The detail screen gets the whole adapter list through App as a section titled as the
		// personal page, plus the tapped index.
		currentSectionData.setItems(adapter.getItems());
		App.getInstance().setCurrentSection(currentSection);
		App.getInstance().setCurrentSectionData(currentSectionData);
		ActivityNavigator.openDetailFromPersonalPage(this, index);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("camera_image_uri", cameraImageUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// pick from camera
				Uri avatarUri = cameraImageUri;
				// Cleared before decoding so a later result cannot reuse this URI.
				cameraImageUri = null;
				AvatarDecodeTask cameraAvatarDecodeTask = new AvatarDecodeTask(this);
				TaskExecutor.executeTask(cameraAvatarDecodeTask, new Uri[]{avatarUri});
				break;
			case 2:
				// pick from gallery
				if (data != null) {
					Uri imageUri = data.getData();
					AvatarDecodeTask pickFromGallery = new AvatarDecodeTask(this);
					TaskExecutor.executeTask(pickFromGallery, new Uri[]{imageUri});
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				this.onBackPressed();
				break;
			case R.id.right_button:
				AccountUtil.logout(this);
				break;
			case R.id.homepage_userinfo_layout:
				ActivityNavigator.openInternalBrowser((Context) this, "http://3g.feedreader.example/levelrules", "FeedReader用户积分介绍");
				break;
			case R.id.personal_avatar:
				TaskExecutor.newDialogBuilder(this).setTitle(R.string.setting).setItems(imageSourceArrayId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// resolveActivity returns null when no installed app handles image
							// capture, so the user gets a toast instead.
							if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
								ActivityNavigator.showToast(R.string.no_camera, PersonalHomePageActivity.this);
							}
							else {
								// The current time in milliseconds names the file, giving each
								// capture its own file in the app's images directory.
								String path = AppStorage.getImagesDir(PersonalHomePageActivity.this) + System.currentTimeMillis() + ".png";
								cameraImageUri = Uri.fromFile(new File(path));
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
								startActivityForResult(takePictureIntent, 1);
							}
						}
						else if (which == 1) {
							Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
							gallery.setType("image/*");
							// A chooser lets the user pick which app supplies the image; the
							// result arrives with request code 2.
							PersonalHomePageActivity.this.startActivityForResult(Intent.createChooser(gallery, null), 2);
						}
					}
				}).show();
				break;
			}
	}

	@Override
	public void onBackPressed() {
		// On phones back reveals the sliding menu instead of leaving the screen.
		if (slidingMenu8 != null) {
			slidingMenu8.showMenu();
		}
		else {
			this.onMenuTouch();
		}
	}
	
	@Override
	public final void onMenuTouch() {
		finish();
		// The slide-out animation plays only on tablets; phones finish without overriding the
		// transition.
		if (DeviceUtil.isTablet()) overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
	}

	@Override
	public final void applyTheme() {
		super.applyTheme();
		themeHelper2.applyBackgroundById(this, R.id.personal_homepage, R.drawable.background);
		themeHelper2.applyBackgroundById(this, R.id.loading_layout, R.drawable.background);
		themeHelper2.applyBackgroundById(this, R.id.top_banner, R.drawable.top_banner_noshadow);
		themeHelper2.applyImageById(this, R.id.right_button, R.drawable.btn_logout);
		themeHelper2.applyImageById(this, R.id.left_button, R.drawable.btn_back);
		
		// Footer views may be absent, so each one is themed only when present.
		LoadingLayout footerLoadingLayout = this.pullToRefreshListView.getFooterLayout();
		if (footerLoadingLayout != null) {
			ImageView arrowImageView = (ImageView) footerLoadingLayout.findViewById(R.id.list_refresh_top);
			themeHelper2.applyBackground((View) arrowImageView, R.drawable.list_refresh_top);
		}
		LoadingLayout footerLoadingLayout2 = this.pullToRefreshListView.getFooterLoadingView();
		if (footerLoadingLayout2 != null) {
			ImageView arrowImageView = (ImageView) footerLoadingLayout2.findViewById(R.id.list_refresh_top);
			themeHelper2.applyBackground((View) arrowImageView, R.drawable.list_refresh_top);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// Views get every event through super first; the value returned is only the gesture
		// detector's.
		return gestureDetector.onTouchEvent(ev);
	}

}
