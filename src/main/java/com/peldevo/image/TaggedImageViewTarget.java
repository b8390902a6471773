package com.peldevo.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * <p>
 * Bitmap callback for ImageView. For target callback.
 * </p>
 * <p>
 * If the url is tagged to the image view, this class will set the
 * loaded bitmap to view.
 * </p>
 */
public final class TaggedImageViewTarget extends BitmapHandler {
    private ImageView view;
    private String url;

    public TaggedImageViewTarget(ImageView view, String url) {
        super(url);
        this.view = view;
        this.url = url;
        // The view must be non-null here, because it is dereferenced unconditionally.
        this.view.setTag(url);
    }

    @Override
    public final boolean isLoadable(Bitmap bitmap) {
        boolean success = super.isLoadable(bitmap);
        if (success && this.view != null) {
            String tag = (String) this.view.getTag();
            // A mismatch means the view now belongs to another url. The bitmap is not shown, but
            // success stays true.
            if (this.url.equals(tag)) {
                this.view.setImageBitmap(bitmap);
                this.view.setVisibility(View.VISIBLE);
                success = true;
            }
        } else {
            success = false;
        }
        // Clearing the view makes this target one-shot: later calls return false and touch no
        // view.
        view = null;
        return success;
    }
}
