/*
 * Previews one section group before the user subscribes, using the group that the app holds as
 * current. onCreate builds a header (avatar, title, score star, subscriber count, description,
 * article count, subscribe and score buttons) above an initially empty item list, then starts
 * SectionDataLoadTask. A pull-to-refresh runs SectionSaveTask through applyOrientation and copies
 * the app's current section data into the adapter. The subscribe button adds or removes the
 * section in SectionManager and records a behaviour tag chosen by the intent's from_source. How
 * back behaves depends on from_source, on the translucent flag and on whether a sliding menu
 * exists.
 */
package com.peldevo.pad.sectioncenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.image.ImageLoader;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.adapter.ItemListAdapter;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.api.ShareHelper;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.task.SaveCallback;
import com.peldevo.pad.task.SectionSaveTask;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ReaderPopups;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public class SubscriptionPreviewActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	View emptyView;
	ListView listView;
	ItemListAdapter adapter;
	private SectionGroup sectionGroup;
	private View headerView;
	private ImageView addButton;
	private SlidingMenu slidingMenu11;
	GestureDetector gestureDetector;
	SectionSaveTask sectionLoader;
	PullToRefreshListView pullToRefreshListView;
	Section section;
	private ThemeManager themeManager = ThemeManager.getInstance();
	/**
	 * Pull-to-refresh reloads through applyOrientation, which ends the refresh animation when its
	 * callback returns.
	 */
	private OnRefreshListener refreshListener = new OnRefreshListener() {
		@Override
		public final void onRefresh() {
			applyOrientation();
		}
	};
	private String fromSource = null;
	private String sectionId = null;
	private boolean isTranslucent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because Android applies a theme passed to setTheme only before
		// the window is created. A nonzero runningActivities counter marks this instance
		// translucent.
		isTranslucent = runningActivities != 0;
		if (!DeviceUtil.isTablet() && isTranslucent) {
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subscription_preview);
		Intent intent = getIntent();
		ScreenLayoutHelper.applyRightPanelLayout(this);
		if (intent != null) {
			fromSource = intent.getStringExtra("from_source");
			sectionId = intent.getStringExtra("section_id");
		}

		// Phones get a sliding menu only when translucent; otherwise slidingMenu11 stays null and
		// back falls through to onMenuTouch.
		if (!DeviceUtil.isTablet() && isTranslucent) {
			slidingMenu11 = createSlidingMenu();
		}
		emptyView = findViewById(R.id.empty_view);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.subscription_preview_list);
		pullToRefreshListView.setPullToRefreshEnabled(true);
		pullToRefreshListView.setOnRefreshListener(refreshListener);

		listView = pullToRefreshListView.getRefreshableView();
		listView.setEmptyView(emptyView);

		sectionGroup = app.getCurrentSectionGroup();

		// With no current group the activity finishes immediately, leaving adapter, section and
		// gestureDetector null.
		if (sectionGroup == null) {
			finish();
		} else {
			headerView = LayoutInflater.from(this).inflate(
					R.layout.cp_info_row, null);
			ImageView imageView = (ImageView) headerView
					.findViewById(R.id.btn_star);
			imageView.setOnClickListener(this);
			ImageView avatarView = (ImageView) headerView
					.findViewById(R.id.cp_avatar);
			ImageHelper.displayImageOrPlaceholder(sectionGroup.getAvatar(),
					avatarView, R.drawable.default_avatar);
			TextView nameTextView = (TextView) headerView
					.findViewById(R.id.cp_name);
			nameTextView.setText(sectionGroup.getTitle());
			addButton = (ImageView) headerView.findViewById(R.id.btn_add);
			addButton.setOnClickListener(this);
			updateSubscribeButton();
			String score = sectionGroup.getScore();
			ImageView cpStar = (ImageView) headerView
					.findViewById(R.id.cp_star);
			// The score picks a drawable by name, e.g. score "4" resolves "icon_star_4".
			cpStar.setImageResource(ThemeManager.getInstance()
					.resolveDrawableId("icon_star_" + score));
			TextView subscripNumView = (TextView) headerView
					.findViewById(R.id.cp_fan);
			// Example: fansnum "1200" gives a 7-character text; the colour span runs from 0 to 4,
			// so only the number is highlighted and the three-character suffix keeps the default
			// colour.
			if (sectionGroup.getFansnum() != null
					&& !"0".equals(sectionGroup.getFansnum())) {
				String subscriptionText = sectionGroup.getFansnum() + "人订阅";
				SpannableStringBuilder style = new SpannableStringBuilder(
						subscriptionText);// 字体样式类
				style.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.subscription_highlight_color)), 0,
						subscriptionText.length() - 3,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				subscripNumView.setText(style);
			}
			TextView textView2 = (TextView) headerView
					.findViewById(R.id.cp_desc);
			// Only an exact empty string hides the description; a null description goes to
			// setText.
			if (!"".equals(sectionGroup.getDescription())) {
				textView2.setText(sectionGroup.getDescription());
			} else {
				textView2.setVisibility(View.GONE);
			}
			if (sectionGroup.getDoingsnum() != null
					&& !"0".equals(sectionGroup.getDoingsnum())) {
				TextView textView3 = (TextView) headerView
						.findViewById(R.id.cp_update_num);
				textView3.setText(sectionGroup.getDoingsnum() + "篇文章");
			}
			// The header is added as non-selectable, and onItemClick subtracts the header count to
			// get adapter positions.
			listView.addHeaderView(headerView, null, false);
			listView.setOnItemClickListener(this);
			// gestureDetector is assigned further down in onCreate, so it exists before any touch
			// can reach this listener.
			listView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			// The section is built from the group so it can be stored in SectionManager, shared
			// and scored.
			section = new Section();
			section.setId(sectionGroup.getSectionId());
			section.setSectionType(sectionGroup.getSectionType());
			section.setTitle(sectionGroup.getTitle());
			section.setAvatar(sectionGroup.getAvatar());
			// The adapter starts with no items; the load task and later refreshes fill it.
			SectionData sectionData = new SectionData();
			sectionData.setSectionType(SectionType.PELDEVO);
			sectionData.setItems(new ArrayList<>());
			adapter = new ItemListAdapter(this, sectionData);
			listView.setAdapter(adapter);

			ImageView backButton = (ImageView) findViewById(R.id.left_button);
			backButton.setImageResource(R.drawable.btn_back);
			backButton.setOnClickListener(this);
			TextView titleTextView = (TextView) findViewById(R.id.top_banner_title);
			titleTextView.setText("频道详情");

			if (section != null && section.getSectionType().isAllowShowMoreMenu()) {
				ImageView rightButton = (ImageView) findViewById(R.id.right_button);
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setImageResource(R.drawable.btn_top_more);
				rightButton.setOnClickListener(this);
			}
			// Image loading pauses while the finger drags or the list flings, and resumes once
			// scrolling is idle.
			final ImageLoader scrollController = ImageLoader.getInstance();
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						scrollController.resume();
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						scrollController.pause();
						break;
					case OnScrollListener.SCROLL_STATE_FLING:
						scrollController.pause();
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

			gestureDetector = new GestureDetector(this,
					new SimpleOnGestureListener() {
						@Override
						public final boolean onFling(final MotionEvent e1,
								final MotionEvent e2, final float velocityX,
								final float velocityY) {
							if (e1 != null && e2 != null) {
								final int h = (int) Math.abs(e1.getY()
										- e2.getY());
								// Example: dx=200 and dy=80 closes the screen because 200 > 160;
								// dy=120 does not, because 200 < 240.
								final int w = (int) (e2.getX() - e1.getX());
								final int w1 = Math.abs(w);
								if (w > 150 && w1 > h * 2) {
									onBackPressed();
									return true;
								}
							}
							return false;
						}
					});
			TaskExecutor.execute(new SectionDataLoadTask(
					SubscriptionPreviewActivity.this));
		}
	}

	protected final void applyOrientation() {
		// On success the adapter takes the items from the app's current section data; on failure a
		// toast shows. The refresh animation ends in both cases.
		sectionLoader = new SectionSaveTask(this, 2,
				new SaveCallback() {
					@Override
					public final void onSaveResult(boolean result) {
						if (result) {
							adapter.setItems(app.getCurrentSectionData()
									.getItems());
						} else {
							showToast(R.string.no_new_content);
						}
						pullToRefreshListView.onRefreshComplete();
					}
				});
		TaskExecutor.execute(sectionLoader);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Example: one header and a click on list position 3 give position 2. When adPosition is
		// not -1, position 0 is ignored and later rows shift down by one, so 2 becomes 1 before
		// the detail screen opens.
		position = position - listView.getHeaderViewsCount();
		final int position2 = adapter.adPosition;
		if (position2 == -1 || position != 0) {
			if (position2 != -1) {
				position--;
			}
			app.setCurrentItemListPosition(position);
			Bundle bundle = new Bundle();
			bundle.putInt("item_position", position);
			bundle.putString("from_source", "from_subscription_preview");
			ActivityNavigator.openDetail(bundle, this);
		}
	}

	/**
	 * Subscribes the section, starts an update through ActivityNavigator, then redraws the
	 * subscribe button.
	 */
	public final void saveSection() {
		SectionManager.getInstance().addSection(section);
		ActivityNavigator.startUpdate((Context) this);
		updateSubscribeButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Acts as a toggle. If the section is not yet held it is added, a toast shows, the
			// button is marked added and a tag may be recorded; otherwise it is removed and the
			// button is reset.
			if (!SectionManager.getInstance().containsSection(
					sectionGroup.getSectionId(), sectionGroup.getSectionType())) {
				FlurryHelper.logEventResourceParam(
						R.string.event_section_preview_way,
						R.string.event_section_preview_item,
						R.string.event_section_preview_subscribe);
				SectionManager.getInstance().addSection(section);
				ActivityNavigator.showToast(R.string.section_add_sucess, this);
				themeManager.applyBackground((View) addButton,
						R.drawable.btn_subscription_added);

				// A tag is recorded only for the sources "search", "image", "center" and
				// "from_push", or when sectionId is empty. Any other non-empty source records
				// nothing.
				if (!TextUtils.isEmpty(fromSource)) {
					// A search source or a missing sectionId falls back to the fixed values "100",
					// "200" and 2 instead of the sectionId.
					if (fromSource.equals("search")
							|| TextUtils.isEmpty(sectionId)) {
						BehaviorCollector
								.recordSectionTag(sectionGroup.getSectionId(),
										sectionGroup.getSectionType().value
												+ "", "100", "200", 2);
					} else if (fromSource.equals("image")) {
						BehaviorCollector.recordSectionTag(
								sectionGroup.getSectionId(),
								sectionGroup.getSectionType().value + "",
								sectionId, "100", 4);
					} else if (fromSource.equals("center")) {
						BehaviorCollector.recordSectionTag(
								sectionGroup.getSectionId(),
								sectionGroup.getSectionType().value + "",
								sectionId, "100", 2);
					} else if ("from_push".equals(fromSource)) {
						BehaviorCollector.recordSectionTag(
								sectionGroup.getSectionId(),
								sectionGroup.getSectionType().value + "",
								sectionId, "100", 5);
					}
				}
				break;
			} else {
				// Removal uses section's id, which was copied from the group id in onCreate, so it
				// matches the containsSection check above.
				SectionManager.getInstance().removeSectionById(section.getId());
				themeManager.applyBackground((View) addButton,
						R.drawable.btn_subscription_add);
			}
			break;
		case R.id.btn_star:
			FlurryHelper.logEventResourceParam(
					R.string.event_section_preview_way,
					R.string.event_section_preview_item,
					R.string.event_section_preview_score);
			// Despite its name, showMoreMenu opens the score dialog for this section.
			showMoreMenu(this, section);
			break;
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.right_button:
			ReaderPopups.showSectionShareMenu(this, section);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			// Request code 5 carries a ShareChannel extra. Sharing happens only when the result
			// was not cancelled and the channel is present.
			case 5: {
				ShareChannel shareType = (ShareChannel) data
						.getSerializableExtra("ShareChannel");
				if (section != null && shareType != null) {
					ShareHelper.shareSection(this, section,
							shareType.shareType);
				}
			}
			break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Section types that allow the more menu let the hardware menu key open the share menu,
		// the same as the right top button.
		if (section != null
				&& section.getSectionType().isAllowShowMoreMenu()
				&& keyCode == KeyEvent.KEYCODE_MENU) {
			ReaderPopups.showSectionShareMenu(this, section);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Reads subscription state from SectionManager on every call, so the button matches changes
	 * made elsewhere.
	 */
	private void updateSubscribeButton() {
		if (SectionManager.getInstance().containsSection(
				sectionGroup.getSectionId(), sectionGroup.getSectionType())) {
			themeManager.applyBackground((View) addButton,
					R.drawable.btn_subscription_added);
		} else {
			themeManager.applyBackground((View) addButton,
					R.drawable.btn_subscription_add);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is checked in order: from a push and not translucent, it opens home; with a sliding
		// menu, it opens the menu; otherwise the activity finishes.
		if ("from_push".equals(fromSource) && !isTranslucent) {
			ActivityNavigator.openHome(this);
		} else if (slidingMenu11 != null) {
			slidingMenu11.showMenu();
		} else {
			onMenuTouch();
		}
	}

	@Override
	public final void onMenuTouch() {
		finish();
		// The slide-out animation is used only on tablets.
		if (DeviceUtil.isTablet()) {
			overridePendingTransition(R.anim.stay,
					R.anim.push_right_out_highspeed);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On tablets every touch also feeds the fling detector. On phones only list touches reach
		// it, through the list's touch listener.
		if (DeviceUtil.isTablet()) {
			super.dispatchTouchEvent(ev);
			return gestureDetector.onTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// Redraws rows with the adapter's current data whenever the screen returns to the
			// foreground.
			adapter.notifyDataSetChanged();
		}
		// 统计
		int level = 3;
		if ("itemlist".equals(fromSource)) {
			level = 2;
		} else if ("from_push".equals(fromSource)) {
			level = 4;
		}
		BehaviorCollector.recordAddPlace(section.getId(), section
				.getSectionType().value, level);
	}

	@Override
	public final void applyTheme() {
		super.applyTheme();
		themeManager.applyBackgroundById(this, R.id.left_button,
				R.drawable.btn_back);
		themeManager.applyBackgroundById(this, R.id.right_button,
				R.drawable.btn_top_more);
		themeManager.applyBackground(
				findViewById(R.id.subscription_preview),
				R.drawable.background);

		// The header exists only when a current group was found, so its views are themed only
		// then.
		if (headerView != null) {
			themeManager.applyBackground(
					headerView.findViewById(R.id.item_layout_view),
					R.drawable.shadow_bottom_background);

			themeManager.applyBackground(
					headerView.findViewById(R.id.btn_star),
					R.drawable.btn_subscription_star);
			themeManager.applyForeground(
					(FrameLayout) headerView.findViewById(R.id.cp_avatar_layout),
					R.drawable.subscription_avatar_forebackground);
			updateSubscribeButton();
		}

		themeManager.applyBackground(emptyView, R.drawable.background);
		// Both spinner lookups are null-checked because either loading layout may be absent.
		LoadingLayout loadingLayout1 = pullToRefreshListView.getFooterLayout();
		if (loadingLayout1 != null) {
			ImageView spinner1 = (ImageView) loadingLayout1
					.findViewById(R.id.list_refresh_top);
			themeManager.applyBackground((View) spinner1,
					R.drawable.list_refresh_top);
		}
		LoadingLayout loadingLayout2 = pullToRefreshListView
				.getFooterLoadingView();
		if (loadingLayout2 != null) {
			ImageView spinner2 = (ImageView) loadingLayout2
					.findViewById(R.id.list_refresh_top);
			themeManager.applyBackground((View) spinner2,
					R.drawable.list_refresh_top);
		}
	}

	/**
	 * Static, so it needs only an activity and a section; it builds a ScoreDialog and shows it at
	 * once.
	 */
	public static void showMoreMenu(final BaseActivity activity,
			final Section section) {
		ScoreDialog dialog = new ScoreDialog(activity, section);
		dialog.show();
	}
}
