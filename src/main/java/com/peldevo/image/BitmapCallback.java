package com.peldevo.image;

import android.graphics.Bitmap;

/**
 * <p>
 * Bitmap data callback for image loaders.
 * </p>
 * <p>
 * The loader will return the loaded bitmap through this interface if the
 * loading is successful.
 * </p>
 */
public abstract interface BitmapCallback {

    /**
     * <p>
     * Called when the image has been fetched.
     * </p>
     * <p>
     * The calling thread is not UI thread. Additional operation to show it in
     * UI should be synchronized with UI.
     * </p>
     * 
     * @param bitmap
     *            The decoded bitmap for the fetched image. Must not be null.
     */
    void onBitmapLoaded(Bitmap bitmap);
}
