/*
 * Loads GIF bytes for GifViewActivity off the main thread. doInBackground turns the URL in
 * params[0] into a cache file, either reading the file already in the image cache or downloading
 * into it first. onPostExecute then hands the bytes to the activity's gif view on the UI thread. A
 * null result means the download failed, and nothing is shown.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.FileUtil;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.ImageContentProvider;

import java.io.File;

final class GifLoadTask extends AsyncTask {

    final GifViewActivity activity;

    GifLoadTask(GifViewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] must be a String. A content URI is mapped back to an image URL and unwrapped
        // again, so the cache key is always the plain URL.
        String url = ContentUtils.decodeProxyUrl((String) params[0]);
        if (url.startsWith("content")) {
            url = ImageContentProvider.fromImageUri(url);
        }
        url = ContentUtils.decodeProxyUrl(url);
        File cachedFile = ImageCache.getInstance().getCacheFile(url);
        if (cachedFile.exists()) {
            byte[] imageBytes = FileUtil.readFileBytes(cachedFile);
            return imageBytes;
        } else {
            // The download writes straight into the cache file, so the next load of the same URL
            // takes the exists() branch.
            if (HttpUtil.downloadToFile(url, cachedFile)) {
                byte[] imageBytes = FileUtil.readFileBytes(cachedFile);
                return imageBytes;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        byte[] imageBytes = (byte[]) result;
        // gifView may already be null by the time the task finishes, so it is checked as well as
        // the bytes.
        if (imageBytes != null && activity.gifView != null) {
            activity.gifView.setGifImage(imageBytes);
        }
    }

}
