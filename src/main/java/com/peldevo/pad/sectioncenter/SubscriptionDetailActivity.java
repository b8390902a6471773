/*
 * Shows a section-center fragment full screen and chooses how the screen closes based on device
 * type. On phones a sliding menu is created, and back opens that menu instead of leaving. On
 * tablets there is no menu, so back, or a rightward fling caught by the gesture detector, finishes
 * the activity with a slide-out animation. mergeAdGroups is a static helper that turns each
 * configured subscription ad into a SectionGroup placed ahead of a given list.
 */
package com.peldevo.pad.sectioncenter;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.ad.AdInfo;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.DeviceUtil;

import java.util.ArrayList;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public class SubscriptionDetailActivity extends BaseActivity {
	/**
	 * Non-null only on phones; whether it is null decides both the back behaviour and whether the
	 * fling gesture is active.
	 */
	SlidingMenu slidingMenu10;
	GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			SectionCenterFragment sectionCenterFragment = new SectionCenterFragment();
			// The fragment receives this activity's intent extras unchanged as its arguments.
			sectionCenterFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content,
					sectionCenterFragment).commit();
		}

		if (!DeviceUtil.isTablet()) {
			slidingMenu10 = createSlidingMenu();
		}
		gestureDetector = new GestureDetector(this,
				new SimpleOnGestureListener() {
					@Override
					public final boolean onFling(
							final MotionEvent e1,
							final MotionEvent e2,
							final float velocityX,
							final float velocityY) {
						if (e1 != null && e2 != null) {
							// Example: e1.x=100 and e2.x=300 give w=-200, a rightward fling; with
							// h=50, |w|=200 beats h and closes the screen.
							final int h = (int) Math.abs(e1.getY() - e2.getY());
							final int w = (int) (e1.getX() - e2.getX());
							final int w1 = Math.abs(w);
							// The 150-pixel threshold and the horizontal-over-vertical check keep
							// vertical scrolls and short drags from closing the screen.
							if (slidingMenu10 == null && w < -150 && w1 > h) {
								onBackPressed();
								return true;
							}
						}
						return false;
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// Views receive every event first; the value returned to the system is the detector's, not
		// the view hierarchy's.
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}
	
	@Override
	public void onBackPressed() {
		if (slidingMenu10 != null) {
			slidingMenu10.showMenu();
		} else {
			onMenuTouch();
		}
	}
	
	@Override
	public final void onMenuTouch() {
		finish();
		// The slide-out animation is only used on tablets, where there is no sliding menu.
		if (slidingMenu10 == null) {
			overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
		}
	}

	// Puts one section group per configured ad in front of the given groups.
	static ArrayList mergeAdGroups(ArrayList list) {
		// Ad groups come first, in ads order, followed by every element of list; list must be
		// non-null because addAll dereferences it.
		ArrayList result = new ArrayList<>();
		ArrayList ads = App.getInstance().getSubAds();
		if (ads != null && ads.size() > 0) {
			for (int i = 0; i < ads.size(); i++) {
				AdInfo ad = (AdInfo) ads.get(i);
				SectionGroup group = new SectionGroup();
				group.setImage(ad.getImage());
				group.setFromAd(true);
				// Ad groups carry this fixed literal title, not a title taken from the ad.
				group.setTitle("adtitle");
				group.setStart_time(ad.getStartTime());
				group.setEnd_time(ad.getEndTime());
				group.setPlace(ad.getPlace());
				group.setList_show(ad.getListShow());
				group.setList_click(ad.getListClick());
				group.setDetail_show(ad.getDetailShow());
				group.setRedirect_type(ad.getRedirectType());
				group.setRedirect_url(ad.getRedirectUrl());
				result.add(group);
			}
		}
		result.addAll(list);
		return result;
	}

}
