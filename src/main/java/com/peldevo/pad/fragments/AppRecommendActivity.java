/*
 * Hosts the app-recommendation screen. It puts a new AppRecommendFragment into a single content
 * frame and starts that fragment's load right away. On back it closes with a slide-out-right
 * animation.
 */
package com.peldevo.pad.fragments;

import android.os.Bundle;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.util.ScreenLayoutHelper;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public class AppRecommendActivity extends BaseActivity
{

	private AppRecommendFragment fragment;
	private SlidingMenu slidingMenu;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		ScreenLayoutHelper.applyRightPanelLayout(this);

		fragment = new AppRecommendFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// The commit only schedules the fragment transaction, so the background load starts before
		// the fragment's views are created; its result is applied later by the task on the main
		// thread.
		fragment.loadApps();

		slidingMenu = createSlidingMenu();
	}

	@Override
	public final void applyTheme()
	{
		super.applyTheme();
		
		// Guards calls that arrive before onCreate has created the fragment.
		if (fragment != null)
		{
			fragment.applyTheme();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Finishing directly skips the default back handling, so the pending transition set next
		// replaces the system exit animation.
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
	}
}
