/*
 * Loads a small preview of the shared image into the share screen's image view. The background
 * step decodes the cached file if there is one; otherwise it downloads first, checks the cache
 * again, and then decodes. On the UI thread a null result hides the view behind a placeholder
 * drawable, and a bitmap is shown center-cropped.
 */
package com.peldevo.pad.huaban;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.peldevo.pad.R;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.ImageHelper;

final class ShareImageTask extends AsyncTask<String, Boolean, Bitmap> {

    final HuaBanShareActivity activity;

    @Override
    protected final Bitmap doInBackground(String... params) {
        Bitmap image = null;
        String path = params[0];
        if (path != null) {
            ImageCache imageCache = ImageCache.getInstance();
            if (imageCache.isFileCached(path)) {
                // Decodes with sampling bounded by 120 and 80, so only a thumbnail-sized bitmap is
                // held in memory.
                image = ImageHelper.decodeFileSampled(imageCache.getFilePath(path), 120, 80);
            } else {
                // The cache is checked again after the download because only a cached file can be
                // decoded; if either step fails, the result is null.
                if (!HttpUtil.downloadIfMissing(path) || !imageCache.isFileCached(path)) {
                    return null;
                } else {
                    image = ImageHelper.decodeFileSampled(imageCache.getFilePath(path), 120, 80);
                }
            }
        }
        // A null path also ends here with a null image.
        return image;
    }

    @Override
    protected final void onPostExecute(Bitmap image) {
        if (image == null) {
            // INVISIBLE rather than GONE, so the view keeps its place in the layout while showing
            // the placeholder.
            activity.imageView.setVisibility(View.INVISIBLE);
            activity.imageView.setImageResource(R.drawable.image_oper);
            activity.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            activity.imageView.setImageBitmap(image);
            activity.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    ShareImageTask(HuaBanShareActivity activity) {
        super();
        this.activity = activity;
    }

}
