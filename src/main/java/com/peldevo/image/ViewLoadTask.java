/*
 * Runnable that ImageLoader submits to load one image for a view. It reads the file cache, at full
 * size or scaled. On a miss with a network connected, it downloads the url into the cache file and
 * decodes it. A non-null bitmap is handed to the callback on the worker thread, and the task then
 * drops its callback and cache references.
 */
package com.peldevo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.NetworkUtil;

import java.io.File;

/**
 * A task runnable. Submitted to ImageLoader to execute.
 */
public final class ViewLoadTask implements Runnable {
    final ImageLoader owner;
    public String url;
    public ImageView view;
    public BitmapCallback callback;
    public int width = -1;
    public int height = -1;
    private boolean cancelled;
    private Context context;
    private ImageCache cache;

    /**
     * 
     * @param width
     *            -1 for no scaling
     * @param height
     *            -1 for no scaling
     */
    public ViewLoadTask(ImageLoader owner, String url, ImageView view,
            BitmapCallback callback, int width, int height) {
        this.owner = owner;
        this.url = url;
        this.view = view;
        this.callback = callback;
        cancelled = false;
        this.width = width;
        this.height = height;
        context = App.getInstance().getApplicationContext();
        cache = ImageCache.getInstance();
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(10);
        Bitmap bitmap = null;
        // Either dimension being -1 selects the unscaled path.
        if (width == -1 || height == -1) {
            bitmap = cache.loadBitmapFromFile(url);
        } else {
            bitmap = cache.getScaledBitmap(url, width, height);
        }
        if (null == bitmap && !cancelled && NetworkUtil.isNetworkConnected()) {
            File file = cache.getCacheFile(url);
            // On a mobile connection the download url gets t=1 added, as ?t=1 when the url has no
            // '?' and &t=1 otherwise, e.g. a.jpg becomes a.jpg?t=1 and a.jpg?s=2 becomes
            // a.jpg?s=2&t=1; the cache file is still chosen by the unchanged url.
            if (HttpUtil.downloadToFile(
                    NetworkUtil.isMobileConnected() ? url + (url.indexOf('?') < 0 ? "?t=1" : "&t=1") : url, file)) {
                if (width == -1 || height == -1) {
                    bitmap = ImageHelper.decodeFileSafely(file);
                } else {
                    bitmap = ImageHelper.decodeFileSampled(file.getPath(), width, height);
                }
            }
        }
        if (null != bitmap && null != callback) {
            callback.onBitmapLoaded(bitmap);
        }
        callback = null;
        cache = null;
    }
}
