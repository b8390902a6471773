/*
 * Subscription center: a tag-list fragment in the schome container, with a back button and, on
 * tablets, a search button that swaps in a search fragment. Phones get a sliding menu, and there a
 * rightward fling or back opens the menu. Leaving the screen clears App's other-subscription list.
 * Pausing starts an update when the section_to_sync flag is set.
 */
package com.peldevo.pad.sectioncenter;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ThemeManager;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public class SubscriptionCenterActivity extends BaseActivity implements
		View.OnClickListener {

	private GestureDetector gestureDetector;
	SlidingMenu slidingMenu9;
	private SectionTagListFragment homeFragment;
	private ThemeManager themeHelper3 = ThemeManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.subscription_center_support);

		// homeFragment is null in every new instance, so this runs on each onCreate; replace swaps
		// out any fragment restored into schome instead of stacking on it.
		if (homeFragment == null) {
			homeFragment = new SectionTagListFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.schome, homeFragment).commit();
		}

		TextView titleTextView = (TextView) findViewById(R.id.top_banner_title);
		titleTextView.setText("订阅中心");
		ImageView button = (ImageView) findViewById(R.id.left_button);
		button.setImageResource(R.drawable.btn_back);
		button.setOnClickListener(this);
		// Tablets get a search button on the right; phones get the sliding menu instead, which
		// makes slidingMenu9 non-null only on phones.
		if (DeviceUtil.isTablet()) {
			ImageView rightButton = (ImageView) findViewById(R.id.right_button);
			themeHelper3.applyImage(rightButton, R.drawable.btn_search);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
		}
		else {
			slidingMenu9 = createSlidingMenu();
		}

		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (e1 == null || e2 == null)
							return false;
						int dy = (int) Math.abs(e1.getY() - e2.getY());
						// dx is start minus end, so a rightward swipe is negative. Example: x 50
						// to 250 with dy 40 gives dx -200, which is enough to open the menu.
						int dx = (int) (e1.getX() - e2.getX());
						int absDx = Math.abs(dx);
						// The swipe applies only on phones, where the sliding menu exists.
						if (slidingMenu9 != null) {
							if (dx < -150
									&& absDx > dy) {
								onBackPressed();
								return true;
							}
						}
						return false;
					}

				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Subscription changes made here are pushed by starting an update whenever the activity
		// pauses with the flag set.
		if (ConfigPrefs.getConfigFlag("section_to_sync", this)) {
			ActivityNavigator.startUpdate((Context) this);
		}
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu9 != null) {
			slidingMenu9.showMenu();
		}
		else {
			this.onMenuTouch();
		}
	}
	
	@Override
	public final void onMenuTouch() {
		// Tablets always finish here. Phones finish only when the back stack is empty and
		// otherwise pop it instead.
		if ((getSupportFragmentManager().getBackStackEntryCount()) > 0 && !DeviceUtil.isTablet()) {
			// Pops the search fragment, or any other back-stack entry, back to the tag list.
			getSupportFragmentManager().popBackStack();
		}
		else {
			App.getInstance().clearOtherSubscriptionList();
			this.finish();
			// The slide-out animation plays only on tablets, the one case where slidingMenu9 is
			// null.
			if (slidingMenu9 == null) {
				overridePendingTransition(R.anim.stay,
						R.anim.push_right_out_highspeed);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				onBackPressed();
				break;
			case R.id.right_button:
				android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.schome,
						new SubscriptionSearchFragment());
				// Added to the back stack with a fade, so popping it restores the tag list.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragmentTransaction.commit();
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// Views get every event through super first; the value returned is only the gesture
		// detector's.
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public final void applyTheme() {
		super.applyTheme();
		themeHelper3.applyImageById(this, R.id.left_button, R.drawable.btn_back);
		themeHelper3.applyBackgroundById(this, R.id.subscription_center_support,
				R.drawable.background);
		themeHelper3.applyBackgroundById(this, R.id.top_banner, R.drawable.top_banner_noshadow);
		themeHelper3.applyBackgroundById(this, R.id.divider, R.drawable.divider_background);
	}

}
