/*
 * Two-level image cache. An LRU of Bitmaps is held in memory and sized from the device memory
 * class, and files sit under the image2 directory, named by the MD5 hex of the URL. A disk hit is
 * decoded, added to memory, and its file's modified time is refreshed so AppStorage's age-based
 * cleanup keeps it. Files that fail to decode are deleted. The singleton registers itself for
 * low-memory callbacks; clear drops the memory cache and resets the singleton, so the next
 * getInstance builds a new one.
 */
package com.peldevo.pad.base;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.ImageHelper;

import java.io.File;

public final class ImageCache implements Clearable {

    private static ImageCache instance;
    private android.support.v4.util.LruCache memoryCache;
    public App app = App.getInstance();

    private ImageCache() {

        // The memory class is cached in config under "system_max_memory", so ActivityManager is
        // only queried when no value is stored there.
        int max = ConfigPrefs.getConfigInt("system_max_memory", -1, App.getInstance());
        if (max == -1) {
            ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            max = activityManager.getMemoryClass();
            ConfigPrefs.putConfigIntGlobal("system_max_memory", max);
        }
        app.setSystemMaxMemory(max);
        // The memory class in MB maps to the cache size in MB: up to 16 gives 1, up to 32 gives 3,
        // up to 64 gives one eighth, and above that one quarter; for example, 48 gives 6 MB and
        // 128 gives 32 MB.
        max = max <= 16 ? 1 : max <= 32 ? 3 : max <= 64 ? max / 8 : max / 4;
        memoryCache = new android.support.v4.util.LruCache(1024 * 1024 * max) {
            @Override
            protected int sizeOf(Object key, Object value) {
                // Entries are weighed by bitmap bytes, so the LRU limit is a byte budget, not an
                // entry count.
                return ImageHelper.getBitmapByteSize((Bitmap) value);
            }
        };

        app.addLowMemoryListener(this);
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
            String baseDir = AppStorage.getImage2Dir(instance.app);
            new File(baseDir).mkdirs();
        }
        return instance;
    }

    public boolean isMemoryCached(String url) {
        if (url == null || this.memoryCache == null) {
            return false;
        }
        Bitmap bitmap = (Bitmap) this.memoryCache.get(url);
        return bitmap != null;
    }

    @Override
    public void clear() {
        release();
    }

    /**
     * After this the instance's memory methods become no-ops or return null, and getInstance
     * creates a fresh cache; references to this old object still reach the same disk files.
     */
    public void release() {
        if (this.memoryCache != null) {
            this.memoryCache.evictAll();
            this.memoryCache = null;
            instance = null;
        }
    }

    public synchronized Uri getFileUri(String url) {
        String url2 = ContentUtils.md5Hex(url);
        String filename = AppStorage.getImage2Dir(this.app) + url2;
        File file = new File(filename);
        if (!file.exists()) {
            return null;
        }
        return Uri.fromFile(file);
    }

    public synchronized String getFilePath(String url) {
        String url2 = ContentUtils.md5Hex(url);
        String filename = AppStorage.getImage2Dir(this.app) + url2;
        File file = new File(filename);
        if (!file.exists()) {
            return null;
        }
        return filename;
    }

    public Bitmap getBitmap(String url, boolean memoryOnly) {
        // Reads the field once so the null check and the lookup use the same reference even if
        // release clears the field meanwhile.
        android.support.v4.util.LruCache cache = memoryCache;
        Bitmap bitmap = cache != null ? (Bitmap) cache.get(url) : null;
        if (bitmap == null && !memoryOnly) {
            bitmap = loadBitmapFromFile(url);
            // A disk miss passes null, which putMemoryBitmap ignores.
            putMemoryBitmap(url, bitmap);
        }
        return bitmap;
    }

    public Bitmap getMemoryBitmap(String url) {
        Bitmap bitmap = null;
        if (this.memoryCache != null) {
            bitmap = (Bitmap) this.memoryCache.get(url);
        }
        return bitmap;
    }

    public void putMemoryBitmap(String url, Bitmap bitmap) {
        // An existing entry is never replaced, and exceptions from put are swallowed, so a failed
        // insert just leaves the bitmap uncached.
        if (this.memoryCache != null && this.memoryCache.get(url) == null) {
            if (bitmap != null) {
                try {
                    this.memoryCache.put(url, bitmap);
                } catch (Exception e) {
                }
            }
        }
    }

    public void removeMemoryBitmap(String url) {
        if (this.memoryCache != null) {
            Bitmap bitmap = (Bitmap) this.memoryCache.get(url);
            if (bitmap != null) {
                this.memoryCache.remove(url);
            }
        }
    }

    /**
     * Decodes at a size sampled to the requested bounds and does not store the result in memory,
     * so the full-size cache entries stay separate.
     */
    public Bitmap getScaledBitmap(String url, int width, int height) {
        Bitmap bitmap = getMemoryBitmap(url);
        if (bitmap == null) {
            File file = getCacheFile(url);
            if (file.exists()) {
                bitmap = ImageHelper.decodeFileSampled(file.getPath(), width, height);
                if (bitmap == null) {
                    file.delete();
                } else {
                    file.setLastModified(System.currentTimeMillis());
                }
            }
        }
        return bitmap;
    }

    public Bitmap loadBitmapFromFile(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            Bitmap bitmap = ImageHelper.decodeFileSafely(file);
            if (bitmap == null) {
                file.delete();
            } else {
                file.setLastModified(System.currentTimeMillis());
                return bitmap;
            }
        }
        return null;
    }

    public boolean isFileCached(String url) {
        if (url == null) {
            return false;
        }
        if (isMemoryCached(url)) {
            return true;
        }
        File file = getCacheFile(url);
        // A zero-length file, such as an empty write, does not count as cached.
        if (file.exists() && file.length() > 0) {
            return true;
        }
        return false;
    }

    public File getCacheFile(String url) {
        String hash = ContentUtils.md5Hex(url);
        String baseDir = AppStorage.getImage2Dir(this.app);
        return new File(baseDir + hash);
    }
}
