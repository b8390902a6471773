package com.peldevo.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.peldevo.pad.base.ImageCache;

/**
 * A bitmap callback handler based on Handler class. You should initailize this
 * class with url.
 * 
 */
public abstract class BitmapHandler extends Handler implements BitmapCallback {
    private String url;

    /**
     * Handler's no-argument constructor binds to the current thread's Looper. Build targets on the
     * UI thread so handleMessage runs there.
     */
    public BitmapHandler(String url) {
        this.url = url;
    }

    /**
     * Called on a worker thread.
     */
    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        // Cached in memory before posting, so later requests for this url hit the memory cache.
        ImageCache.getInstance().putMemoryBitmap(url, bitmap);
        // This code must match the one checked in handleMessage.
        Message message = Message.obtain(this, 0x11, bitmap);
        sendMessage(message);
    }

    /**
     * Called on UI thread.
     */
    @Override
    public final void handleMessage(Message message) {
        if (message.what == 0x11) {
            if (null != message.obj) {
                isLoadable((Bitmap) message.obj);
            }
        }
    }

    /**
     * Whether the bitmap can be loaded. Must be called on UI thread.
     * 
     * @param bitmap
     * @return true if both the url and the bitmap are set
     */
    public boolean isLoadable(Bitmap bitmap) {
        // Subclasses call this first; false means nothing should be shown.
        return url != null && bitmap != null;
    }
}
