package com.peldevo.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * <p>
 * Bitmap callback and target for ImageView.
 * </p>
 * <p>
 * If the url is tagged to the image view, this
 * class will set the loaded bitmap to view.
 * </p>
 */
public final class ImageViewTarget extends BitmapHandler {
    private ImageView view;
    protected String url;

    public ImageViewTarget(ImageView view, String url) {
        super(url);
        this.view = view;
        this.url = url;
        // A null view is allowed; isLoadable then returns false.
        if (this.view != null) {
            this.view.setTag(url);
        }
    }

    @Override
    public final boolean isLoadable(Bitmap bitmap) {
        boolean success = super.isLoadable(bitmap);
        if (success && view != null) {
            String tag = (String) view.getTag();
            // The bitmap is applied only if the view is still tagged with this url.
            if (bitmap != null && url.equals(tag)) {
                view.setImageBitmap(bitmap);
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
