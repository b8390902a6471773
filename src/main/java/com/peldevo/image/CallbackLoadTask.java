/*
 * Runnable that fetches one image for a BitmapCallback on a pool thread. It looks in the file
 * cache first, at full size or scaled. Only if that gives nothing, cacheOnly is false and a
 * network is connected does it download the url into the cache file and decode it. The callback
 * runs only with a non-null bitmap, on this worker thread.
 */
package com.peldevo.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.NetworkUtil;

import java.io.File;

public final class CallbackLoadTask implements Runnable {
    public String url;
    public BitmapCallback callback;
    public int width = -1;
    public int height = -1;
    private boolean cacheOnly;
    private Context context;
    private ImageCache cache;

    /**
     * 
     * @param cacheOnly
     *            true to skip the network download
     * @param width
     *            -1 for no scaling
     * @param height
     *            -1 for no scaling
     */
    public CallbackLoadTask(String url, BitmapCallback callback,
            boolean cacheOnly, int width, int height) {
        this.url = url;
        this.callback = callback;
        this.cacheOnly = cacheOnly;
        this.width = width;
        this.height = height;
        context = App.getInstance().getApplicationContext();
        cache = ImageCache.getInstance();
    }

    @Override
    public final void run() {
        // 10 is Android's background thread priority, so loads yield to the UI thread.
        android.os.Process.setThreadPriority(10);
        Bitmap bitmap = null;
        // If either size is -1 the image is read unscaled; e.g. width 200 with height -1 still
        // means full size.
        if (width == -1 || height == -1) {
            bitmap = cache.loadBitmapFromFile(url);
        } else {
            bitmap = cache.getScaledBitmap(url, width, height);
        }
        if (null == bitmap && !cacheOnly && NetworkUtil.isNetworkConnected()) {
            File cacheFile = cache.getCacheFile(url);
            if (HttpUtil.downloadToFile(url, cacheFile)) {
                if (width == -1 || height == -1) {
                    bitmap = ImageHelper.decodeFileSafely(cacheFile);
                } else {
                    bitmap = ImageHelper.decodeFileSampled(cacheFile.getPath(), width, height);
                }
            }
        }
        if (null != bitmap && null != callback) {
            callback.onBitmapLoaded(bitmap);
        }
        // References are dropped after one run; running the same task again would fail on the null
        // cache.
        callback = null;
        cache = null;
    }
}
