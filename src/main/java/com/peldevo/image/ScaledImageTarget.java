package com.peldevo.image;

import android.graphics.Bitmap;
import android.view.View;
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
public final class ScaledImageTarget extends BitmapHandler {
    private ImageView view;
    protected String url;

    public ScaledImageTarget(ImageView view, String url) {
        super(url);
        this.view = view;
        this.url = url;
        if (this.view != null) {
            this.view.setTag(url);
        }
    }

    @Override
    public final boolean isLoadable(Bitmap bitmap) {
        // The base result is ignored; the checks below cover the same conditions.
        super.isLoadable(bitmap);
        boolean success = false;
        if (view != null && bitmap != null && this.url != null) {
            String tag = (String) view.getTag();
            if (this.url.equals(tag) && bitmap != null) {
                // The view shows the output of toCircleBitmap, while the memory cache holds the
                // bitmap as loaded.
                view.setImageBitmap(ImageHelper.toCircleBitmap(bitmap));
                view.setVisibility(View.VISIBLE);
                success = true;
            }
        }
        // The view is kept, so a later call can update it again. The result is true only when the
        // view was set.
        return success;
    }
}
