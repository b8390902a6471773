/*
 * Two-child ViewSwitcher that shows one image in WebImageViewerActivity. Child 0 is a placeholder
 * frame with a flag image and a spinner; child 1 is a zoomable PhotoView. Loading uses
 * ImageManager's cache-only path with a SwitchingImageTarget bound to the PhotoView, the URL and
 * this switcher. reset clears the bitmap, shows the placeholder and drops the URL from
 * ImageCache's memory, while setImageUrl retargets and reloads. Taps on the photo toggle the
 * activity's controls.
 */
package com.peldevo.widgets;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.image.SwitchingImageTarget;
import com.peldevo.pad.activity.WebImageViewerActivity;
import com.peldevo.pad.base.ImageCache;

import lib.xianguo.widget.photoview.PhotoView;

public final class PhotoSwitcher extends ViewSwitcher implements lib.xianguo.widget.photoview.OnViewTapListener {
	private ImageCache loader = null;

	private String imageUrl = null;

	private ProgressBar progressBar = null;

    private PhotoView photoView;

    private WebImageViewerActivity activity;

	public PhotoSwitcher(final WebImageViewerActivity activity, final String imageUrl) {
		super(activity);
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.loader = ImageCache.getInstance();
        WebImageViewerActivity viewerActivity = this.activity;
        FrameLayout frameLayout = new FrameLayout(viewerActivity);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the frame fills the switcher while the flag
		// and spinner keep their natural size, both centred.
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		LayoutParams params  = new FrameLayout.LayoutParams(-2, -2);
		params.gravity = Gravity.CENTER;
		ImageView imageView = new ImageView(viewerActivity);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.image_flag_big));
		frameLayout.addView(imageView, params);
		progressBar = new ProgressBar(viewerActivity);
		progressBar.setIndeterminate(true);
		frameLayout.addView(progressBar, params);
		// Index order matters, because setDisplayedChild(0) in reset and setImageUrl selects this
		// placeholder.
		addView(frameLayout, 0);

        photoView = new PhotoView(this.activity);
        photoView.setOnViewTapListener(this);
		// The PhotoView's taps arrive at onViewTap() below.
		addView(photoView, 1);

		// Loading starts at once, so photoView and progressBar must already exist at this point.
		load();
	}

	public final void reset() {
		// With no URL there is nothing to clear or evict.
		if (imageUrl != null) {
            photoView.setImageBitmap(null);
			setDisplayedChild(0);
			progressBar.setVisibility(View.GONE);
			loader.removeMemoryBitmap(imageUrl);
		}
	}

	public final void load() {
        WebImageViewerActivity viewerActivity = this.activity;
		// A URL the activity already reports through containsUrl is not requested; only the
		// spinner is hidden.
		if (WebImageViewerActivity.containsUrl(imageUrl)) {
			progressBar.setVisibility(View.GONE);
		}
		else {
			ImageManager.loadCacheOnly(imageUrl, new SwitchingImageTarget(photoView, imageUrl, PhotoSwitcher.this));
		}
	}

	public final void setImageUrl(final String url) {
		this.imageUrl = url;
		setDisplayedChild(0);
        // Unlike load(), this neither checks containsUrl nor changes the spinner.
        ImageManager.loadCacheOnly(imageUrl, new SwitchingImageTarget(photoView, imageUrl, PhotoSwitcher.this));
	}

	public final String getImageUrl() {
		return imageUrl;
	}

    public final void zoomIn() {
        if (photoView != null) {
            photoView.zoomIn();
        }
    }

    public final void zoomOut() {
        if (photoView != null) {
            photoView.zoomOut();
        }
    }

    @Override
    public final void onViewTap() {
        activity.toggleControls();
    }
}
