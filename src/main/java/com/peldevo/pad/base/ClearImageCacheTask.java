/*
 * Background task that empties the cache directory's "image/" folder, which is separate from the
 * "image2/" folder ImageCache uses.
 */
package com.peldevo.pad.base;

import android.content.Context;

import com.peldevo.pad.util.FileUtil;

final class ClearImageCacheTask extends BackgroundTask {

    private final Context context;

    ClearImageCacheTask(Context context) {
        this.context = context;
    }

    @Override
    public void doTask() {
        String dir = AppStorage.getCacheDir(this.context) + "image/";
        FileUtil.clearDirectory(dir);
    }
}
