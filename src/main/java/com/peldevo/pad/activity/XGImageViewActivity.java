/*
 * Full-screen image browser that pages through image URLs passed in intent extras, starting at the
 * one equal to CurrentImageUrl. onCreate builds the pager and wires five buttons to onClick. Zoom,
 * share and save act only when imageContainer has two children and the second is visible;
 * otherwise a toast asks the user to wait. Sharing opens a popup, or after a non-cancelled result
 * with request code 5 shares straight to the returned channel. Touches go through normal dispatch
 * and then to a gesture detector, and going back finishes the activity and releases every page
 * view the adapter holds.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.widgets.ZoomableImageView;

public class XGImageViewActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Read from the ImageUrls extra; the extras bundle and this array must be non-null or onCreate
	 * throws.
	 */
	String[] imageUrls;
	
	/**
	 * Index into imageUrls used by share and save to pick the URL they act on.
	 */
	int currentIndex;
	
	View operateBar;
	
	GestureDetector gestureDetector;
	
	View saveButton;
	
	PopupWindow sharePopup;
	
	private ViewPager viewPager;
	
	private XGImagePagerAdapter pagerAdapter;

	/**
	 * Read by every zoom, share and save click without a null check, so it must be set before
	 * those buttons are pressed.
	 */
	ZoomableImageView imageContainer;
	
	private String shareContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xg_image_view_layout);
		FlurryHelper.logEventResource(R.string.event_navigate_image_way);

		Bundle params = getIntent().getExtras();
		imageUrls = params.getStringArray("ImageUrls");
		String currentUrl = params.getString("CurrentImageUrl");
		// A missing shareContent extra becomes an empty string, so share calls never receive null
		// text.
		if (params.getString("shareContent") != null) {
			shareContent = params.getString("shareContent");
		}else {
			shareContent = "";
		}
		
		// Stays 0 when CurrentImageUrl is absent or matches no entry. For example, with URLs a, b,
		// c and current b, the loop stops at i = 1.
		int currentIndex = 0;
		for(int i = 0; i < imageUrls.length; i++) {
			if (imageUrls[i].equals(currentUrl)) {
				currentIndex = i;
				break;
			}
		}
		
		this.currentIndex = currentIndex;
		
		viewPager = (ViewPager) findViewById(R.id.image_list);
		viewPager.setPageTransformer(true, new ZoomPageTransformer(this));
		
		pagerAdapter = new XGImagePagerAdapter(this, this, imageUrls);
		viewPager.setPageMargin(10);
        viewPager.setAdapter(pagerAdapter);
        // false jumps straight to the starting page with no scroll animation.
        viewPager.setCurrentItem(currentIndex, false);
		
		operateBar = findViewById(R.id.operate_bar);
		findViewById(R.id.zoom_in_btn).setOnClickListener(this);
		findViewById(R.id.zoom_out_btn).setOnClickListener(this);
		saveButton = findViewById(R.id.save_btn);
		saveButton.setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
		findViewById(R.id.close_btn).setOnClickListener(this);
		gestureDetector = new GestureDetector(this, new XGImageGestureListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zoom_in_btn:
			FlurryHelper.logEventResourceParam(R.string.event_navigate_image_way, R.string.event_navigate_image, R.string.event_navigate_zoom_in);
			// Two children with the second visible is the loaded test; until then the toast says
			// the image has not finished loading.
			if (imageContainer.getChildCount() == 2 && imageContainer.getChildAt(1).getVisibility() == View.VISIBLE) {
				imageContainer.zoomIn();
			}else {
				ActivityNavigator.showToastText("图片尚未加载完，请稍后再放大", this);
			}
			break;
		case R.id.zoom_out_btn:
			FlurryHelper.logEventResourceParam(R.string.event_navigate_image_way, R.string.event_navigate_image, R.string.event_navigate_zoom_out);
			if (imageContainer.getChildCount() == 2 && imageContainer.getChildAt(1).getVisibility() == View.VISIBLE) {
				imageContainer.zoomOut();
			}else {
				ActivityNavigator.showToastText("图片尚未加载完，请稍后再缩小", this);
			}
			break;
		case R.id.share_btn:
			FlurryHelper.logEventResourceParam(R.string.event_navigate_image_way, R.string.event_navigate_image, R.string.event_navigate_share);
			if (imageContainer.getChildCount() == 2 && imageContainer.getChildAt(1).getVisibility() == View.VISIBLE) {
				sharePopup = ShareUtil.createSharePopup(shareContent, imageUrls[currentIndex], ContentUtils.buildProxyImageUrl(imageUrls[currentIndex]), this);
			}else {
				ActivityNavigator.showToastText("图片尚未加载完，请稍后再分享", this);
			}
			break;
		case R.id.close_btn:
			onBackPressed();
			break;
		case R.id.save_btn:
			FlurryHelper.logEventResourceParam(R.string.event_navigate_image_way, R.string.event_navigate_image, R.string.event_navigate_save);
			if (imageContainer.getChildCount() == 2 && imageContainer.getChildAt(1).getVisibility() == View.VISIBLE) {
				// Saves only the one URL at currentIndex, passed as a single-element array.
				TaskExecutor.execute(new XGImageSaveTask(this), new String[]{imageUrls[currentIndex]});
			} else {
				ActivityNavigator.showToastText("图片尚未加载完，请稍后再保存", this);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Any configuration change closes an open share popup; the user must press share again.
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored whatever the request code.
		if (resultCode == RESULT_CANCELED) return;
		
		switch (requestCode) {
		case 5:
			// With no data the share popup is shown again; with data the ShareChannel extra picks
			// the target and shares without the popup.
			if (data == null) {
				sharePopup = ShareUtil.createSharePopup(shareContent, imageUrls[currentIndex], ContentUtils.buildProxyImageUrl(imageUrls[currentIndex]), this);
			} else {
				ShareChannel channel = (ShareChannel)data.getSerializableExtra("ShareChannel");
				ShareUtil.shareTextTo(this,channel, shareContent, imageUrls[currentIndex], ContentUtils.buildProxyImageUrl(imageUrls[currentIndex]));
			}
			break;
		}
	}
	
	// Shows or hides the operation bar with a panel animation.
	public final void applyOrientation() {
		if (operateBar.getVisibility() == View.VISIBLE) {
			operateBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.panel_exit));
			// INVISIBLE rather than GONE keeps the bar's layout space, so the pager does not
			// resize when it toggles.
			operateBar.setVisibility(View.INVISIBLE);
		}else {
			operateBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.panel_enter));
			operateBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first so child views still get the event, but its result is replaced by the
		// detector's whenever the detector exists.
		boolean consume = super.dispatchTouchEvent(ev);
		if (gestureDetector != null) {
			return gestureDetector.onTouchEvent(ev);
		}
		return consume;
	}
	
	@Override
	public void onBackPressed() {
		// The isFinishing guard stops a repeated back press from releasing the page views twice.
		if (!isFinishing()) {
			finish();
			XGImagePagerAdapter adapter = pagerAdapter;
			int size = adapter.views.size();
			for (int i = 0; i < size; i++) {
				((ZoomableImageView) adapter.views.get(i)).release();
			}
			// Replaces the default exit transition with the alpha animations.
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		}
	}

}
