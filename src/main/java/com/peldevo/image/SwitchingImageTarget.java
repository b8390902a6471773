package com.peldevo.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * <p>
 * Bitmap callback for an imageview in ViewSwither.
 * </p>
 * <p>
 * If the url is tagged to the image view, this class will set the loaded bitmap
 * to view.
 * </p>
 */
public final class SwitchingImageTarget extends BitmapHandler {
    private ImageView view;
    private String url;
    private ViewSwitcher switcher;

    public SwitchingImageTarget(ImageView view, String url, ViewSwitcher switcher) {
        super(url);
        this.view = view;
        this.url = url;
        this.switcher = switcher;
        // The view must be non-null at construction, because it is dereferenced unconditionally.
        this.view.setTag(this.url);
    }

    @Override
    public final boolean isLoadable(Bitmap bitmap) {
        super.isLoadable(bitmap);
        boolean success = false;
        if (view != null && bitmap != null && this.url != null) {
            String tag = (String) view.getTag();
            // A recycled bitmap is skipped so it is never drawn.
            if (this.url.equals(tag) && bitmap != null && !bitmap.isRecycled()) {
                view.setImageBitmap(bitmap);
                view.setVisibility(View.VISIBLE);
                // Shows the switcher's second child (index 1) once the image is set.
                switcher.setDisplayedChild(1);
                success = true;
            }
        }
        // The view is not cleared, so later calls can update it again. The result is true only
        // when it was updated.
        return success;
    }
}
