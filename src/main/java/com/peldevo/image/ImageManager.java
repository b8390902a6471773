/*
 * Static entry point that runs CallbackLoadTasks on a lazily created fixed thread pool. Every load
 * method goes through submitTask or loadTarget, both of which call init first, so a pool exists
 * again after stopExecutor has nulled it. The ImageView variants wrap the view in an
 * ImageViewTarget. The others pass the caller's callback, which is invoked on a pool thread.
 */
package com.peldevo.image;

import android.widget.ImageView;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ImageCache;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A static image load manager class.
 */
public final class ImageManager {
    private static ThreadPoolExecutor executor;

    private static App app;
    private static ImageCache cache;

    public static synchronized void init() {
        if (null == app) {
            app = App.getInstance();
        }
        if (null == cache) {
            cache = ImageCache.getInstance();
        }
        if (null == executor) {
            // A pool is only built when none exists, with one thread per processor, e.g. 8
            // processors give 8 threads; unlike ImageLoader there is no cap.
            int threadCount = Runtime.getRuntime().availableProcessors();
            executor = (ThreadPoolExecutor) Executors
                    .newFixedThreadPool(threadCount);
        }
    }

    public static void load(String url, ImageView imageView) {
        submitTask(url, new ImageViewTarget(imageView, url), false, -1, -1);
    }

    public static void loadSized(String url, ImageView imageView, int width,
            int height) {
        submitTask(url, new ImageViewTarget(imageView, url), false, width,
                height);
    }

    public static void loadCacheOnly(String url, BitmapCallback callback) {
        submitTask(url, callback, true, -1, -1);
    }

    public static void loadFromNetwork(String url, BitmapCallback callback) {
        submitTask(url, callback, false, -1, -1);
    }

    public static void loadFromNetworkSized(String url,
            BitmapCallback callback, int width, int height) {
        submitTask(url, callback, false, width, height);
    }

    public static synchronized void loadTarget(String url,
            BitmapHandler bitmapHandler) {
        if (null == url) {
            return;
        }
        init();
        // A memory-cached url skips the pool: isLoadable runs right away on the calling thread
        // instead of through the handler's message.
        if (cache.isMemoryCached(url)) {
            if (bitmapHandler != null) {
                bitmapHandler.isLoadable(cache.getBitmap(url, true));
            }
        } else {
            try {
                executor.execute(new CallbackLoadTask(url, bitmapHandler,
                        false, -1, -1));
            } catch (final RejectedExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    private static synchronized void submitTask(String url,
            BitmapCallback callback, boolean cacheOnly, int width, int height) {
        // A null url is dropped silently, and no callback is ever made.
        if (null == url)
            return;

        init();
        try {
            executor.execute(new CallbackLoadTask(url, callback, cacheOnly,
                    width, height));
        } catch (final RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void stopExecutor() {
        if (null != executor) {
            executor.shutdownNow();
            // Nulling the field lets the next load call create a fresh pool through init.
            executor = null;
        }
    }

    public static synchronized void shutdown() {
        // The pool is stopped before the cache is released, so tasks still queued in the pool are
        // dropped rather than started against the released cache.
        stopExecutor();
        if (null != cache) {
            cache.release();
        }
    }
}
