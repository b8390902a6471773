/*
 * Loads images into ImageViews on a shared fixed thread pool, and can hold requests back while
 * paused. Each display call first serves a bitmap already in the memory cache. Otherwise it may
 * show a placeholder, tags the view with the url, and queues a ViewLoadTask in a pending map keyed
 * by the view's hash code. submitPending hands every queued task to the pool and empties the map,
 * and display calls trigger it only while running. pending is the lock for both queueing and
 * submission.
 */
package com.peldevo.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.peldevo.pad.base.ImageCache;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A image loader manager class. Singleton.
 */
public final class ImageLoader {
    private static ImageLoader instance = new ImageLoader();
    /**
     * Keying by view hash code means a second request for the same view before submission replaces
     * the first, so after a pause only the latest url per view loads.
     */
    private HashMap<String, ViewLoadTask> pending;
    private ThreadPoolExecutor executor;
    private int threadCount;
    private boolean running = true;
    private ImageCache cache;

    public ImageLoader() {
        if (cache == null) {
            cache = ImageCache.getInstance();
        }
        if (executor == null) {
            // Pool size is the processor count capped at 4, e.g. 8 cores give 4 threads and 2
            // cores give 2.
            threadCount = Runtime.getRuntime().availableProcessors();
            if (threadCount >= 4) {
                threadCount = 4;
            }
            executor = (ThreadPoolExecutor) Executors
                    .newFixedThreadPool(threadCount);
        }
        if (pending == null) {
            pending = new HashMap<String, ViewLoadTask>();
        }
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Stops submitting queued loads.
     */
    public final void pause() {
        // Requests made while paused still go into pending; they run when resume calls
        // submitPending.
        running = false;
    }

    /**
     * Resumes and submits queued loads.
     */
    public final void resume() {
        running = true;
        submitPending();
    }

    /**
     * Load a image asynchronously.
     * 
     * @param view
     *            a view to show the image
     * @param url
     *            url to load
     * @param width
     *            expected display size
     * @param height
     * 
     */
    public final void displaySized(ImageView view, String url, int width,
            int height) {
        BitmapHandler target = new ImageViewTarget(view, url);
        displayInternal(view, url, target, width, height, 0);
    }

    /**
     * Load a image asynchronously with a default image.
     * 
     * @param resId
     *            resource id of the default image when loading
     */
    public final void displayWithStyle(ImageView view, String url, int width,
            int height, int resId) {
        BitmapHandler target = new ImageViewTarget(view, url);
        displayInternal(view, url, target, width, height, resId);
    }

    /**
     * Load a image asynchronously with a specified target handler.
     */
    public final void displayWithTarget(ImageView view, String url,
            BitmapHandler target, int resId) {
        // A null or empty url returns without changing the view, so it keeps whatever image it
        // showed.
        if (url == null || url.equals("")) {
            return;
        }

        Bitmap bitmap = ImageCache.getInstance().getMemoryBitmap(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            if (resId != 0) {
                view.setImageResource(resId);
                // Unlike displayInternal, the placeholder here is centred, and the task loads the
                // image at full size (-1, -1).
                view.setScaleType(ImageView.ScaleType.CENTER);
            }
            synchronized (pending) {
                // Tagging the view with the url lets targets that compare the tag, such as
                // ImageViewTarget, ignore a bitmap for an earlier url that arrives after the view
                // was reused.
                view.setTag(url);
                pending.put(Integer.toString(view.hashCode()),
                        new ViewLoadTask(ImageLoader.this, url, view, target,
                                -1, -1));
            }
            if (running) {
                submitPending();
            }
        }
    }

    private void displayInternal(ImageView view, String url,
            BitmapHandler target, int width, int height, int resId) {
        if (url == null || url.equals("")) {
            return;
        }
        Bitmap bitmap = ImageCache.getInstance().getMemoryBitmap(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            if (resId != 0) {
                view.setImageResource(resId);
            }
            synchronized (pending) {
                view.setTag(url);
                pending.put(
                        Integer.toString(view.hashCode()),
                        new ViewLoadTask(ImageLoader.this, url, view, target,
                                width, height));
            }
            if (running) {
                submitPending();
            }
        }
    }

    private void submitPending() {
        synchronized (pending) {
            for (ViewLoadTask task : pending.values()) {
                if (task != null) {
                    try {
                        executor.execute(task);
                    } catch (RejectedExecutionException e) {
                        executor = (ThreadPoolExecutor) Executors
                                .newFixedThreadPool(threadCount);
                    }
                }
            }
            // Cleared after the loop so each queued task is submitted once.
            pending.clear();
        }
    }

    public final void restartExecutor() {
        if (executor != null) {
            // shutdownNow interrupts running loads and drops tasks waiting in the old pool; the
            // new pool uses the same thread count, and tasks still in pending are untouched.
            executor.shutdownNow();
            executor = (ThreadPoolExecutor) Executors
                    .newFixedThreadPool(threadCount);
        }
    }
}
