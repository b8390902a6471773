/*
 * Lets the user pick RSS source groups to add, on a ViewFlipper holding the root page and at most
 * one sub-page. The root is a ListView, or on XLARGE screens a GridView with three columns in
 * landscape, and RSSInputLoadTask is started with this activity in the background. Tapping a group
 * with no section type opens its subgroups as a second page; tapping any other group toggles it in
 * selectedGroups. Back, or a rightward fling, leaves the sub-page, or from the root hands every
 * selected group to SectionManager and closes.
 */
package com.peldevo.pad.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.RssSectionAdapter;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class RSSInputActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ViewFlipper viewFlipper;
	private GestureDetector gestureDetector;
	ListView listView;
	GridView gridView;
	RssSectionAdapter sectionAdapter;
	private RssSectionAdapter subAdapter;
	private ThemeManager themeManager;
	/**
	 * Groups chosen across both pages; contains and remove match by SectionGroup's equals. They
	 * are committed only when leaving from the root page.
	 */
	private List selectedGroups = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeManager = themeHelper;
		setContentView(R.layout.rss_input);
		viewFlipper = (ViewFlipper) findViewById(R.id.rss_container);

		View subContentView;
		if (DeviceUtil.getScreenType() != ScreenSize.XLARGE) {
			subContentView = View
					.inflate(this, R.layout.xg_listview_padding, null);
			listView = (ListView) subContentView
					.findViewById(R.id.xg_listview_padding);
			listView.setOnItemClickListener(this);
		} else {
			subContentView = View.inflate(this,
					R.layout.subscription_center_gird_list, null);
			gridView = (GridView) subContentView
					.findViewById(R.id.subscription_center_grid_list);
			gridView.setOnItemClickListener(this);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				gridView.setNumColumns(3);
			}

		}

		TaskExecutor.execute(new RSSInputLoadTask(this, this), new String[0]);
		viewFlipper.addView(subContentView);

		TextView bannerView = (TextView) findViewById(R.id.top_banner_title);
		bannerView.setText("选择需要添加的源");

		ImageView leftButton = (ImageView) findViewById(R.id.left_button);
		themeManager.applyDrawable(leftButton, R.drawable.btn_back);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(final MotionEvent e1,
							final MotionEvent e2, float velocityX,
							float velocityY) {
						// A fling may arrive without its start event, in which case the gesture is
						// ignored.
						if (e1 == null || e2 == null) {
							return false;
						}
						// Counts as a back swipe when the finger moves right more than 150 px and
						// more horizontally than vertically, e.g. x from 100 to 300 with 40 px
						// vertical travel gives dx = -200.
						int dy = (int) java.lang.Math.abs(e1.getY() - e2.getY());
						int dx = (int) (e1.getX() - e2.getX());

						if (dx < -150 && java.lang.Math.abs(dx) > dy) {
							onBackPressed();
							return true;
						}
						return false;
					}
				});
	}

	/**
	 * Adds the page after the current one and slides it in from the right.
	 */
	public void showFeedView(View view) {
		Animation inAnimation = AnimationUtils.loadAnimation(this,
				R.anim.side_right_in);
		Animation outAnimation = AnimationUtils.loadAnimation(this,
				R.anim.side_left_out);
		viewFlipper.addView(view);
		viewFlipper.setInAnimation(inAnimation);
		viewFlipper.setOutAnimation(outAnimation);
		viewFlipper.showNext();
	}

	@Override
	public void onBackPressed() {
		// From the root page the selection goes to SectionManager before the activity closes; from
		// a sub-page the animations are reversed, the flipper steps back, and the sub-page at
		// index 1 is discarded so the next one opens as a fresh second child.
		if (viewFlipper.getChildCount() <= 1) {
			SectionManager sm = SectionManager.getInstance();
			for (int i = 0; i < selectedGroups.size(); i++) {
				sm.addGroup((SectionGroup) selectedGroups.get(i));
			}
			super.onBackPressed();
		} else {
			Animation inAnimation = AnimationUtils.loadAnimation(this,
					R.anim.side_right_out);
			Animation outAnimation = AnimationUtils.loadAnimation(this,
					R.anim.side_left_in);
			viewFlipper.setInAnimation(outAnimation); // swapped in/out animation
			viewFlipper.setOutAnimation(inAnimation);
			viewFlipper.showPrevious();
			viewFlipper.removeViewAt(1);
		}
	}

	/**
	 * Returns the live selectedGroups list.
	 */
	public final List applyOrientation() {
		return selectedGroups;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Page depth picks the adapter: with a sub-page showing, taps resolve through subAdapter
		// and only toggle selection, so nesting stops at two pages.
		if (viewFlipper.getChildCount() > 1) {
			SectionGroup group = (SectionGroup) subAdapter.getItem(position);
			if (selectedGroups.contains(group)) {
				selectedGroups.remove(group);
			} else {
				selectedGroups.add(group);
			}
			subAdapter.notifyDataSetChanged();
		} else {
			SectionGroup group = (SectionGroup) sectionAdapter.getItem(position);
			// A null section type marks a container whose subgroups open on a new page built with
			// the same list-or-grid choice as the root.
			if (group.getSectionType() == null) {
				ArrayList list = group.getSubSectionGroupList();
				View subContentView;
				if (DeviceUtil.getScreenType() != ScreenSize.XLARGE) {
					subContentView = View.inflate(this,
							R.layout.xg_listview_padding, null);
					ListView listView = (ListView) subContentView
							.findViewById(R.id.xg_listview_padding);
					subAdapter = new RssSectionAdapter(this, list);
					listView.setAdapter(subAdapter);
					listView.setOnItemClickListener(this);

				} else {
					subContentView = View.inflate(this,
							R.layout.subscription_center_gird_list, null);
					GridView gridView = (GridView) subContentView
							.findViewById(R.id.subscription_center_grid_list);
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						gridView.setNumColumns(3);
					}
					gridView.setOnItemClickListener(this);
					subAdapter = new RssSectionAdapter(this, list);
					gridView.setAdapter(subAdapter);
					gridView.setOnItemClickListener(this);

				}
				showFeedView(subContentView);
			} else {
				if (selectedGroups.contains(group)) {
					selectedGroups.remove(group);
				} else {
					selectedGroups.add(group);
				}
				sectionAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only XLARGE uses a grid; the current page's grid switches to 3 columns in landscape and
		// 2 otherwise.
		if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
			GridView gridView = (GridView) viewFlipper.getCurrentView()
					.findViewById(R.id.subscription_center_grid_list);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				gridView.setNumColumns(3);
			} else {
				gridView.setNumColumns(2);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views get the touch first; the activity then reports only whether the gesture detector
		// consumed it.
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public final void applyTheme() {
		super.applyTheme();
		themeManager.applyBackground(this, R.id.rss_input, R.drawable.background);
	}
}
