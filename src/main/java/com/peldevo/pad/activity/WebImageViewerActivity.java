/*
 * Shows full-size web images in a swipeable pager, with a strip of thumbnails kept in step with
 * it. onCreate reads the URL array and the starting URL from the intent extras and builds both
 * adapters over the same array. It links them so that moving either one moves the other, then
 * starts a preload thread. currentIndex is the state both views share; share and save read it to
 * pick their URL. On back, both adapters release their cached images before the activity finishes.
 */
package com.peldevo.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.ImageGalleryAdapter;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.widgets.PhotoSwitcher;
import com.peldevo.widgets.WebImageViewPager;

import java.util.HashSet;

@Deprecated
public class WebImageViewerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Text sent along with a shared image; it is never null after onCreate and is empty when the
	 * extra is missing.
	 */
	private String shareContent;
	private WebImageHandler handler;
	WebImageViewPager viewPager;
	String[] imageUrls;
	/**
	 * Position in imageUrls of the image on screen; written by onPageSelected and onItemSelected,
	 * read by share and save.
	 */
	int currentIndex;

	ImageCache imageCache;
	/**
	 * Held in static fields, so every instance of this activity shares them; onBackPressed
	 * null-checks them before releasing.
	 */
	static ImageGalleryAdapter galleryAdapter;
	static WebImagePagerAdapter pagerAdapter;
	ImagePreloadThread preloadThread;
	static int STATE_IDLE = 0;
	static int STATE_ACTIVE = 1;
	boolean backPressed = false;
	GestureDetector gestureDetector;
	PhotoSwitcher photoSwitcher;
	Gallery gallery;
	View operateBar;
	View saveButton;
	/**
	 * Static, so containsUrl can be asked without an activity instance.
	 */
	static HashSet loadedUrls = new HashSet();
	/**
	 * -1 means not computed yet; getThumbSize fills it on first call.
	 */
	private int thumbSize = -1;
	private int thumbHeight = -1;
	private int tapCount = 0;
	private int lastTapIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_image_viewer);
		handler = new WebImageHandler(this);
		FlurryHelper.logEventResource(R.string.event_navigate_image_way);
		Bundle bundle = getIntent().getExtras();
		imageUrls = bundle.getStringArray("ImageUrls");
		String currentImageUrl = bundle.getString("CurrentImageUrl");
		if (bundle.getString("shareContent") != null) {
			shareContent = bundle.getString("shareContent");
		} else {
			shareContent = "";
		}

		// Stays 0 when CurrentImageUrl matches nothing or is absent; e.g. urls {a, b, c} with
		// current "b" gives 1.
		currentIndex = 0;
		for (int i = 0; i < imageUrls.length; i++) {
			if (imageUrls[i].equals(currentImageUrl)) {
				currentIndex = i;
				break;
			}
		}

		WebImageGestureListener gestureListener = new WebImageGestureListener(this);

		gestureDetector = new GestureDetector(this, gestureListener);

		// The gallery's selection can report at once, and moves the pager.
		viewPager = (WebImageViewPager) findViewById(R.id.image_container);
		gallery = (Gallery) findViewById(R.id.image_gallery);
		// getThumbSize also stores its result in the field, so later calls reuse it.
		thumbSize = getThumbSize();

		if (thumbHeight == -1) {
			// Height is three quarters of the width, e.g. 120 gives 90.
			thumbHeight = (int) (getThumbSize() * 0.75);
		}
		galleryAdapter = new ImageGalleryAdapter(imageUrls, thumbSize, thumbHeight, this);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setSelection(currentIndex);

		viewPager.setPageMargin(10);

		pagerAdapter = new WebImagePagerAdapter(this, this, imageUrls);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// Jumps without animation, so the pager opens on the starting image whatever the earlier
		// gallery selection did.
		viewPager.setCurrentItem(currentIndex, false);

		operateBar = findViewById(R.id.operate_bar);

		findViewById(R.id.zoom_in_btn).setOnClickListener(this);
		findViewById(R.id.zoom_out_btn).setOnClickListener(this);
		saveButton = findViewById(R.id.save_btn);
		saveButton.setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);

		imageCache = ImageCache.getInstance();
		// Started only after the views and the cache are in place; the thread receives this
		// activity.
		preloadThread = new ImagePreloadThread(this);
		preloadThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			FlurryHelper.logEventResourceParam(R.string.event_navigate_image_way, R.string.event_navigate_image, R.string.event_navigate_share);
			// Sharing is only allowed once the full image has been loaded
			if (photoSwitcher.getChildCount() == 2 && photoSwitcher.getChildAt(1).getVisibility() == View.VISIBLE) {
				// The popup gets both the raw URL and its ContentUtils.decodeProxyUrl form.
				ShareUtil.createSharePopup(shareContent, imageUrls[currentIndex], ContentUtils.decodeProxyUrl(imageUrls[currentIndex]), this);
			} else {
				Toast.makeText(this, "图片尚未加载完，请稍后再分享", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.zoom_in_btn:
			FlurryHelper.logEventResourceParam(R.string.event_navigate_image_way, R.string.event_navigate_image, R.string.event_navigate_zoom_in);
			photoSwitcher.zoomIn();
			break;
		case R.id.zoom_out_btn:
			FlurryHelper.logEventResourceParam(R.string.event_navigate_image_way, R.string.event_navigate_image, R.string.event_navigate_zoom_out);
			photoSwitcher.zoomOut();
			break;
		case R.id.save_btn:
			FlurryHelper.logEventResourceParam(R.string.event_navigate_image_way, R.string.event_navigate_image, R.string.event_navigate_save);
			// Saving runs through TaskExecutor with the current URL as its only argument.
			TaskExecutor.execute(new WebImageSaveTask(this), new String[] { imageUrls[currentIndex] });
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; for request 5, no data reopens the share popup, and a
		// returned ShareChannel shares straight to that channel.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 5:
				if (data == null) {
					ShareUtil.createSharePopup(shareContent, imageUrls[currentIndex], ContentUtils.decodeProxyUrl(imageUrls[currentIndex]), this);
				} else {
					ShareChannel shareChannel = ((ShareChannel) data.getSerializableExtra("ShareChannel"));
					ShareUtil.shareTextTo(this, shareChannel, shareContent, imageUrls[currentIndex], ContentUtils.decodeProxyUrl(imageUrls[currentIndex]));
				}
				break;
			}
		}
	}

	/**
	 * Moves the thumbnail strip when the user swipes the pager; the gallery's resulting selection
	 * sets the pager to the index it already shows.
	 */
	private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int currentItem) {
			currentIndex = currentItem;
			gallery.setSelection(currentIndex, true);
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The view hierarchy gets the event first; the detector's result then replaces super's
		// whenever a detector exists.
		boolean isHendled = super.dispatchTouchEvent(ev);
		if (this.gestureDetector != null) {
			isHendled = gestureDetector.onTouchEvent(ev);
		}
		return isHendled;

	}

	/**
	 * The operate bar always follows the gallery's visibility, so both show or hide together with
	 * matching enter or exit animations.
	 */
	public void toggleControls() {
		if (gallery.getVisibility() == View.VISIBLE) {
			gallery.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_panel_exit));
			operateBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.panel_exit));
			gallery.setVisibility(View.INVISIBLE);
			operateBar.setVisibility(View.INVISIBLE);
		} else {
			gallery.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_panel_enter));
			operateBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.panel_enter));
			gallery.setVisibility(View.VISIBLE);
			operateBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only when the double_click_back flag made it finish, so the caller knows the
	 * gesture was used.
	 */
	public boolean handleDoubleClickBack() {
		if (ConfigPrefs.getConfigFlag("double_click_back", this)) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView adapterView, View view, int index, long id) {
		currentIndex = index;
		// Smooth scroll, unlike the jump used at startup.
		viewPager.setCurrentItem(index, true);
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {

	}

	/**
	 * Lazily takes the smaller of the two DeviceUtil dimensions and divides it by 9, 7 or 6 by
	 * screen size; e.g. 720 on LARGE gives 102.
	 */
	private int getThumbSize() {
		if (thumbSize == -1) {
			if (screenSize == ScreenSize.XLARGE) {
				thumbSize = Math.min(DeviceUtil.getPhysicalDimension(this, 1), DeviceUtil.getPhysicalDimension(this, 2)) / 9;
			} else if (screenSize == ScreenSize.LARGE) {
				thumbSize = Math.min(DeviceUtil.getPhysicalDimension(this, 1), DeviceUtil.getPhysicalDimension(this, 2)) / 7;
			} else {
				thumbSize = Math.min(DeviceUtil.getPhysicalDimension(this, 1), DeviceUtil.getPhysicalDimension(this, 2)) / 6;
			}
		}
		return thumbSize;
	}

	/**
	 * Lets other threads pass a string and a code to the activity's handler.
	 */
	public void sendHandlerMessage(String message, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	public static boolean containsUrl(String url) {
		return loadedUrls.contains(url);
	}

	@Override
	public void onBackPressed() {

		// Result is set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK, new Intent());
		backPressed = true;
		if (galleryAdapter != null)
			galleryAdapter.clearCache();
		if (pagerAdapter != null)
			pagerAdapter.releaseViews();
		finish();
		// Called right after finish so the fade replaces the default exit transition.
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
}
