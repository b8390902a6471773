/*
 * Opens the image viewer on a confirmed single tap, passing the share text and the one image path
 * as both the image list and the selected image. onDown returns true so the detector's touch
 * listener claims the down event, and the view keeps receiving the rest of the tap.
 */
package com.peldevo.pad.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.peldevo.pad.util.ActivityNavigator;

final class ShareGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final BaseActivity activity;
	private final String imagePath;
	private final String shareContent;

	ShareGestureListener(String shareContent, String imagePath, BaseActivity activity) {
		this.shareContent = shareContent;
		this.imagePath = imagePath;
		this.activity = activity;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		ActivityNavigator.openImageViewer(this.shareContent, new String[]{this.imagePath}, this.imagePath, this.activity);
		return true;
	}

	@Override
	public final boolean onDown(MotionEvent arg0) {
		return true;
	}
}
