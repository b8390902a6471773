/*
 * One pager page: a spinner sits under a full-size ImageView, and the image view is shown only
 * while it holds a drawable. The owner calls activate when the page becomes current, so loading is
 * deferred. It calls deactivate to reset the zoom and release to drop the drawable. Zoom changes
 * only the image view's scale, in fixed steps between 1 and 4.
 */
package com.peldevo.widgets;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peldevo.pad.util.ImageHelper;

/**
 * 看图页的一页：图片在成为当前页时才加载，放大缩小按 1.25 倍一级，最多 4 倍、最少原大。
 */
public class ZoomableImageView extends FrameLayout {
	private static final float STEP = 1.25f;
	private static final float MAX_SCALE = 4f;
	private final String imageUrl;
	private final ImageView imageView;
	private float scale = 1f;

	public ZoomableImageView(Activity activity, String imageUrl) {
		super(activity);
		this.imageUrl = imageUrl;
		// Child 0 spins while loading; child 1, the image, shows once it holds the picture (the
		// viewer zooms, saves and shares only then).
		imageView = new ImageView(activity) {
			@Override
			public void setImageDrawable(Drawable drawable) {
				super.setImageDrawable(drawable);
				// Because visibility follows the drawable, release hides the image and lets the
				// spinner show through. A later activate then loads again, since getDrawable is
				// null.
				setVisibility(drawable == null ? INVISIBLE : VISIBLE);
			}
		};
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(new ProgressBar(activity), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Becomes the current page: loads the image when it has none yet. */
	public void activate() {
		if (imageView.getDrawable() == null) {
			ImageHelper.displayImage(imageUrl, imageView);
		}
	}

	/** Leaves the pager: back to the original size. */
	public void deactivate() {
		setScale(1f);
	}

	public void zoomIn() {
		// Starting from 1, the steps are 1.25, 1.5625, 1.953125, 2.44140625, 3.0517578125 and
		// 3.814697265625. The next step would give about 4.77, so it is clamped to 4.
		setScale(Math.min(MAX_SCALE, scale * STEP));
	}

	public void zoomOut() {
		// From 4, zooming out gives 3.2, 2.56, 2.048, 1.6384, 1.31072 and 1.048576. The next step,
		// about 0.84, is clamped to 1, so the scale stays within 1 to 4.
		setScale(Math.max(1f, scale / STEP));
	}

	/** Drops the image so its bitmap can be collected. */
	public void release() {
		imageView.setImageDrawable(null);
	}

	/**
	 * Only the image view is scaled, about its centre (the default pivot), so the spinner keeps
	 * its size.
	 */
	private void setScale(float newScale) {
		scale = newScale;
		imageView.setScaleX(scale);
		imageView.setScaleY(scale);
	}
}
