/*
 * Shows three guide images in a ViewPager, with an ImageView for the page number; the pager
 * adapter and page listener each receive this activity. enterHome records the guide as seen under
 * the "user_guide_view" flag, then opens the tablet or phone home screen and closes the guide.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.peldevo.pad.R;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;

/**
 * 应用用户向导页面
 */
public class UserGuideActivity extends BaseActivity {

	ViewPager guidePager;
	int[] guideImages;
	ImageView pageIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_main);
		DeviceUtil.getScreenType();
		ScreenSize size = ScreenSize.XLARGE;
		guidePager = (ViewPager) findViewById(R.id.user_guide_page);
		guideImages = new int[] { R.drawable.user_guide_1, R.drawable.user_guide_2, R.drawable.user_guide_3 };
		pageIndicator = (ImageView) findViewById(R.id.user_guide_pagenum);
		UserGuidePagerAdapter adapter = new UserGuidePagerAdapter(this, this);
		guidePager.setBackgroundResource(R.drawable.bg_user_guide);
		guidePager.setAdapter(adapter);
		guidePager.setOnPageChangeListener(new UserGuidePageListener(this));
	}

	void enterHome() {
		ConfigPrefs.putConfigBoolean("user_guide_view", true, this);
		Intent intent = new Intent();
		if (DeviceUtil.isTablet()) {
			intent.setClass(this, HomePadActivity.class);
		} else {
			intent.setClass(this, HomeMobileActivity.class);
		}
		// CLEAR_TOP removes activities above an existing instance of the home screen in the task;
		// isFirst is passed as true on every call.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isFirst", true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
		finish();
	}
}
