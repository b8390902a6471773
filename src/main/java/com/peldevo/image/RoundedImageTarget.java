package com.peldevo.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.peldevo.pad.util.ImageHelper;

/**
 * <p>
 * Bitmap callback for ImageView. For target callback.
 * 图片圆角
 * </p>
 * <p>
 * If the url is tagged to the image view, this class will set the
 * loaded bitmap to view.
 * </p>
 */
public final class RoundedImageTarget extends BitmapHandler {
    private ImageView view;
    private String url;
    private int radius;

    public RoundedImageTarget(ImageView view, String url) {
        super(url);
        this.view = view;
        this.url = url;
        // Fixed radius passed to toRoundedCorners for every bitmap.
        this.radius = 5;
        if (this.view != null) {
            this.view.setTag(this.url);
        }
    }

    @Override
    public final boolean isLoadable(Bitmap bitmap) {
        boolean success = super.isLoadable(bitmap);
        if (success && this.view != null) {
            String tag = (String) view.getTag();
            if (bitmap != null && url.equals(tag)) {
                // The memory cache holds the unrounded bitmap, so every display rounds it again.
                view.setImageBitmap(ImageHelper.toRoundedCorners(bitmap, radius));
                success = true;
            }
        } else {
            success = false;
        }
        // One-shot: later calls return false and touch no view.
        view = null;
        return success;
    }
}
