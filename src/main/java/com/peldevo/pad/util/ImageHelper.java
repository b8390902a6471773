/*
 * Chooses, loads, crops and decodes the app's images. The display methods first check ImageCache's
 * memory bitmaps, then show a placeholder or fallback and hand the URL to ImageManager. The URL
 * builders wrap an item's image paths in the image proxy, choosing the width or height parameter
 * from the section type and the physical screen width. collectImageUrls uses these builders to
 * gather every URL a section needs. The decode helpers pick a BitmapFactory sample size from the
 * image bounds and the file length, both capped through getCacheSizeLimit, and the crop helpers
 * mask a bitmap to a circle or a rounded rectangle.
 */
package com.peldevo.pad.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.image.RoundedImageTarget;
import com.peldevo.image.ScaledImageTarget;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ImageHelper {

    // 是否具备显示图片的条件
    public static boolean canLoadImage(final String url) {
        // Read modes 0 and 1 accept any network connection, and mode 2 needs Wi-Fi. In every mode
        // an image already in the disk cache also counts, and any other mode value returns false.
        final App app = App.getInstance();
        if ((url == null) || url.equals("")) {
            return false;
        }

        switch (ConfigPrefs.getReadMode(app)) {
            case 0:
            case 1:
                return NetworkUtil.isNetworkConnected() || ImageCache.getInstance().isFileCached(url);

            case 2:
                return NetworkUtil.isWifiConnected() || ImageCache.getInstance().isFileCached(url);

            default:
                return false;
        }
    }

    /**
     * 显示图片。先显示默认图
     */
    public static void displayImageOrPlaceholder(final String url, final ImageView imageView,
            final int placeHolderResId) {
        if (imageView == null) {
            return;
        }
        if ((url == null) || "".equals(url)) {
            imageView.setImageBitmap(decodeResource(placeHolderResId));
            return;
        }

        // A memory hit is shown at once and the view is made visible. On a miss the placeholder
        // goes in first, so the view does not keep an earlier bitmap while ImageManager loads the
        // URL.
        final Bitmap bitmap = ImageCache.getInstance().getMemoryBitmap(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageBitmap(decodeResource(placeHolderResId));
            ImageManager.load(url, imageView);
        }
    }

    public static void displayImage(final String url, final ImageView imageView) {
        if (imageView == null || url == null || "".equals(url)) {
            return;
        }

        // Unlike displayImageOrPlaceholder, no placeholder is set on a miss, so the view keeps
        // whatever it showed until ImageManager.load delivers.
        final Bitmap bitmap = ImageCache.getInstance().getMemoryBitmap(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            ImageManager.load(url, imageView);
        }
    }

    public static void displayRoundedAvatar(final String url, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if ((url == null) || "".equals(url)) {
            // The default avatar is decoded from resources and given 5 px corners on every call,
            // so the rounded look matches a loaded avatar.
            imageView.setImageBitmap(toRoundedCorners(decodeResource(R.drawable.homepage_default_avatar), 5.0F));
            return;
        }

        final Bitmap bitmap = ImageCache.getInstance().getMemoryBitmap(url);
        if (bitmap != null) {
            imageView.setImageBitmap(toRoundedCorners(bitmap, 5.0F));
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageBitmap(toRoundedCorners(decodeResource(R.drawable.homepage_default_avatar), 5.0F));
            // RoundedImageTarget is constructed with the URL as well as the view.
            ImageManager.loadFromNetwork(url, new RoundedImageTarget(imageView, url));
        }
    }

    /**
     * 显示图片。先显示默认图
     */
    public static void displayImageSized(final String url, final ImageView imageView,
            final int requestWidth, final int requestHeight, final int placeHolderResId) {
        if (imageView == null) {
            return;
        }
        if ((url == null) || "".equals(url)) {
            imageView.setImageBitmap(decodeResource(placeHolderResId));
            return;
        }

        final Bitmap bitmap = ImageCache.getInstance().getMemoryBitmap(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageBitmap(decodeResource(placeHolderResId));
            // The requested width and height go to ImageManager.loadSized only on a cache miss. A
            // memory hit is shown at whatever size it was cached.
            ImageManager.loadSized(url, imageView, requestWidth, requestHeight);
        }
    }

    public static void displayBackgroundImage(final String url, final ImageView imageView,
            final int requestWidth, final int requestHeight, final int placeHolderResId) {
        if (imageView == null) {
            return;
        }
        // The placeholder is set as the background, not the image, so it stays behind any bitmap
        // set later. An empty URL leaves only this background.
        imageView.setBackgroundResource(placeHolderResId);

        if ((url == null) || "".equals(url)) {
            return;
        }

        final Bitmap bitmap = ImageCache.getInstance().getMemoryBitmap(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            ImageManager.loadSized(url, imageView, requestWidth, requestHeight);
        }
    }
    
    public static void displayImageWithFallback(final String url, final ImageView imageView,
            final Bitmap fallback) {
        if (imageView == null) {
            return;
        }

        if (url == null || "".equals(url)) {
            imageView.setImageBitmap(fallback);
            return;
        }

        final Bitmap bitmap = ImageCache.getInstance().getMemoryBitmap(url);
        if (bitmap != null) {
            // Only the memory-hit path is cropped to a circle here. toCircleBitmap returns null on
            // OutOfMemoryError, which would leave the view empty.
            imageView.setImageBitmap(toCircleBitmap(bitmap));
        } else {
            imageView.setImageBitmap(fallback);
            ImageManager.loadFromNetwork(url, new ScaledImageTarget(imageView, url));
        }
    }
    
    // 以120为基准计算缩放倍数
    public static int getSampleScale(final int imageHeight, final int imageWidth) {
        // Divides each side by 120 and truncates the smaller ratio. For example, 600 high by 480
        // wide gives min(5.0, 4.0) = 4, and any side under 120 gives 0.
        return (int) Math.min(imageHeight / 120.0F, imageWidth / 120.0F);
    }

    public static HashSet collectImageUrls(final SectionData sectionData) {
        // A raw HashSet collapses URLs shared by items. Because buildProxyUrl returns null for a
        // null path and buildOriginalProxyUrl returns "" for a missing one, the set can also hold
        // a null or an empty entry.
        final HashSet imageUrls = new HashSet();

        if (sectionData == null) {
            return imageUrls;
        }

        final List items = sectionData.getItems();

        if (items == null) {
            return imageUrls;
        }
        for (final Iterator it = items.iterator(); it.hasNext();) {
            final Item item = (Item) it.next();

            // 内容页图片
            imageUrls.addAll(ContentUtils.extractImageUrls(item.getArticleContent()));

            // 小图
            imageUrls.add(buildOriginalProxyUrl(item));

            imageUrls.add(buildProxyUrl(item.getOriginalImagePath()));

            imageUrls.add(buildProxyUrl(item.getImagePath1()));
            imageUrls.add(buildProxyUrl(item.getImagePath2()));
            imageUrls.add(buildProxyUrl(item.getImagePath3()));

            if (item.getSectionType().isWeibo()) {
                // The author avatar is added as stored, without the proxy wrapper, and only when
                // the item's section type reports isWeibo.
                imageUrls.add(item.getAuthorAvatar());
            }
        }

        return imageUrls;
    }

    public static String buildOriginalProxyUrl(final Item item) {
        String itemImageUrl = "";
        final String originalImagePath = item.getOriginalImagePath();
        final SectionType sectionType = item.getSectionType();
        if ((originalImagePath == null) || originalImagePath.equals("")) {
            // 没有图片则设置空字符串
            itemImageUrl = "";
        } else if ((sectionType == SectionType.QQ) || (sectionType == SectionType.QQ_DEFINED)) {
            // QQ
            itemImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + originalImagePath
                    + "/460&h=400";

        } else if ((sectionType == SectionType.SINA) || (sectionType == SectionType.SINA_DEFINED)) {
            // 新浪
            itemImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + originalImagePath
                    + "&h=400";

        } else {
            // Widths are chosen by the physical screen width: below 480 gives w=200, 480 to 640
            // gives w=250, 641 to 800 gives w=300, and above 800 gives w=420. For example, a
            // 720-wide screen gets w=300.
            final int screenWidth = DeviceUtil.getPhysicalWidth(App.getInstance());
            if (screenWidth < 480) {
                itemImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + originalImagePath
                        + "&w=200";
            } else if (screenWidth > 640) {
                if (screenWidth > 800) {
                    itemImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + originalImagePath
                            + "&w=420";
                } else {
                    itemImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + originalImagePath
                            + "&w=300";
                }
            } else {
                itemImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + originalImagePath
                        + "&w=250";

            }
        }
        return itemImageUrl;
    }

    public static String buildProxyUrl(final String imageUrl) {
        // Only null is short-circuited. An empty string is still wrapped into a proxy URL.
        if (imageUrl == null) {
            return null;
        }
        String proxyImageUrl;
        final int screenWidth = DeviceUtil.getPhysicalWidth(App.getInstance());
        // The boundaries differ from buildOriginalProxyUrl. Up to 480 gives w=150, 481 to 640
        // gives w=200, 641 to 800 gives w=250, and above 800 gives w=300. For example, a 1080-wide
        // screen gets w=300, and exactly 480 gets w=150 here but w=250 there.
        if (screenWidth > 480) {
            if (screenWidth > 640) {
                if (screenWidth > 800) {
                    proxyImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + imageUrl
                            + "&w=300";
                } else {
                    proxyImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + imageUrl
                            + "&w=250";

                }
            } else {
                proxyImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + imageUrl + "&w=200";

            }
        } else {
            proxyImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + imageUrl + "&w=150";
        }
        return proxyImageUrl;
    }

    public static String buildTweetImageUrl(final Item item) {
        String tweetImageUrl = "";
        final String originalImagePath = item.getOriginalImagePath();
        final SectionType sectionType = item.getSectionType();
        final ItemType itemType = item.getItemType();

        if ((originalImagePath == null) || originalImagePath.equals("")) {
            // 没有图片则设置空字符串
            tweetImageUrl = "";
        } else if ((sectionType == SectionType.QQ) || (sectionType == SectionType.QQ_DEFINED)) {
            // QQ
            tweetImageUrl = originalImagePath + "/460";

        } else if (itemType == ItemType.TWEET_TEXT) {
            tweetImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + originalImagePath
                    + "&h=800";

        } else {
            tweetImageUrl = "http://proxy.imageproxy.example/proxyImg_50.php?u=" + originalImagePath
                    + "&w=420";
        }
        return tweetImageUrl;
    }


    public static int[] getAvatarSize() {
        App.getInstance();
        // The starting values are always overwritten below. Each call returns a new array, so
        // callers may change it.
        final int[] avatarSizeIgnoreAspect = { 500, 600 };
        if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
            avatarSizeIgnoreAspect[0] = 500;
            avatarSizeIgnoreAspect[1] = 500;
        } else {
            if (!DeviceUtil.isNormalScreen()) {
                avatarSizeIgnoreAspect[0] = 400;
                avatarSizeIgnoreAspect[1] = 400;
            } else {
                avatarSizeIgnoreAspect[0] = 180;
                avatarSizeIgnoreAspect[1] = 180;
            }
        }

        return avatarSizeIgnoreAspect;
    }

    public static Bitmap toCircleBitmap(final Bitmap bitmap) {
        Bitmap output = null;
        try {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(false);

            // The radius is half the smaller side. For example, a 300x200 source gives radius 100
            // and a 200x200 output.
            final int outRadius = Math.min(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            output = Bitmap.createBitmap(2 * outRadius, 2 * outRadius, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(output);

            // 画圆
            canvas.drawCircle(outRadius, outRadius, outRadius, paint);

            // 源图片进行重绘
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps source pixels only where the circle was drawn. Because the source is
            // drawn at 0,0, the circle covers the top-left square of a non-square image, not its
            // center.
            canvas.drawBitmap(bitmap, 0, 0, paint);

            paint.setXfermode(null);

        } catch (final OutOfMemoryError e) {
            // An OutOfMemoryError from createBitmap or drawing yields null instead of propagating.
            output = null;
        }

        return output;

    }

   
    // ===================================================
    // Decode bitmap
    // ===================================================

    // 设定缓存的最大值，连带着影响图片的采样率
    private static int getCacheSizeLimit() {
        final App app = App.getInstance();
        // The thresholds compare against app.getSystemMaxMemory() as returned. The result is used
        // as a byte count against file lengths. For example, a value of 40 falls in the 48 band,
        // giving 500 * 1024 = 512000.
        int imageSizeLimit = 150;
        final int systemMaxMemory = app.getSystemMaxMemory();
        if (systemMaxMemory <= 16) {
            imageSizeLimit = 150;
        } else if (systemMaxMemory <= 32) {
            imageSizeLimit = 300;
        } else if (systemMaxMemory <= 48) {
            imageSizeLimit = 500;
        } else if (systemMaxMemory <= 96) {
            imageSizeLimit = 600;
        } else {
            imageSizeLimit = 720;
        }
        return imageSizeLimit * 1024;
    }

    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
            final int reqHeight) {

        // 读取图片的原始尺寸
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image within the requested bounds on both sides keeps sample size 1.
        if ((height > reqHeight) || (width > reqWidth)) {

            // Calculate ratios of height and width to requested height and
            // width
            int scale = 1;
            // The starting scale comes from the shorter side: height/reqHeight for landscape,
            // otherwise width/reqWidth, rounded. Rounding can give 0, which the check below turns
            // into 1.
            if (width > height) {
                scale = Math.round(height / (float) reqHeight);
            } else {
                scale = Math.round(width / (float) reqWidth);
            }
            float pixels = height * width;
            int memoryLimitPixels = reqWidth * reqHeight * 2;

            if (scale > 0) {
                inSampleSize = scale;
            } else {
                inSampleSize = 1;
            }

            // The sample size then grows until the decoded pixel count is at most twice the
            // requested area. For example, 4000x3000 with a request of 800x600 starts at
            // round(3000/600) = 5. Then 12,000,000 / 25 = 480,000, which is within 960,000, so the
            // result stays 5.
            while (pixels / (inSampleSize * inSampleSize) > memoryLimitPixels) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    // 读取图片源文件，并进行图片文件采样
    public static Bitmap decodeFileSampled(final String filePath, final int reqWidth,
            final int reqHeight) {
        Bitmap bitmap = null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 配置图片色彩为565
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels. An outWidth
        // or outHeight of -1 means BitmapFactory could not read the file.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);
        // 用户取消图片读取
        if (options.mCancel ||
        // 无有效图片文件
                (options.outWidth == -1) || (options.outHeight == -1)) {
            return null;
        }
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 按文件大小继续加大采样率，直到不超过缓存上限
        final File file = new File(filePath);
        long fileLength = file.length();
        long chacheFileSize = file.length() / options.inSampleSize;

        final int cacheSizeLimit = getCacheSizeLimit();
        // File length divided by sample size is used as a rough size estimate. For example, a
        // 2,000,000-byte file with a 307,200 limit and a start of 2 climbs until 2,000,000 / 7 =
        // 285,714 fits, so the sample size ends at 7.
        while (chacheFileSize > cacheSizeLimit) {
            options.inSampleSize++;
            chacheFileSize = fileLength / options.inSampleSize;
        }
        // 用于清除所谓的lru
        file.setLastModified(System.currentTimeMillis());

        options.inJustDecodeBounds = false;

        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (final OutOfMemoryError e) {
            // 内存不足时返回null
        }
        // Null is returned for an unreadable file, a cancelled decode, or an OutOfMemoryError
        // during the full decode.
        return bitmap;
    }

    // 读取图片源文件，并进行图片文件采样
    public static Bitmap decodeBytesSampled(final byte[] data, final int reqWidth,
            final int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        // There is no RGB_565 preference, file-size loop or OutOfMemoryError catch here. The
        // default config is used and an allocation failure propagates to the caller.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        Bitmap bitmap = null;
        if (!options.mCancel && (options.outWidth != -1) && (options.outHeight != -1)) {
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return bitmap;
    }

    // ===================================================
    // Bitmap to byte
    // ===================================================
    public static byte[] bitmapToPngBytes(final Bitmap bitmap) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 4 + 288);
        // PNG is lossless, so the quality value 100 is ignored by compress. The initial buffer
        // capacity only sets where growth starts.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        final byte[] array = baos.toByteArray();
        try {
            baos.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    @TargetApi(12)
    public static int getBitmapByteSize(final Bitmap bitmap) {
        // Before API 12 there is no getByteCount, so the row stride times the height gives the
        // same count.
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    public static Bitmap decodeFileSafely(final File file) {
        Bitmap bitmap = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;

        long fileSize = file.length();
        // A zero-length file is deleted and yields null, so an empty cache entry is not kept.
        if (fileSize == 0) {
            file.delete();
            return null;
        }
        long chacheFileSize = fileSize / options.inSampleSize;
        int sizeLimit = 3 * getCacheSizeLimit();
        // Skips the bounds pass and samples only by file size, allowing three times the cache
        // limit plus 50,000 bytes of slack. For example, a 153,600 limit gives 460,800. A
        // 1,200,000-byte file tries 1 (739,200 over), then 2 (139,200 over), then stops at 3.
        while ((chacheFileSize - sizeLimit) > 50000) {
            options.inSampleSize++;
            chacheFileSize = fileSize / options.inSampleSize;
        }

        // 用于清除所谓的lru
        file.setLastModified(System.currentTimeMillis());

        try {
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
            // After the first OutOfMemoryError, ImageCache.release is called and the decode is
            // retried at a sample size two steps coarser. A second failure leaves the result null.
            ImageCache.getInstance().release();
            try {
                options.inSampleSize++;
                options.inSampleSize++;
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            } catch (final OutOfMemoryError e1) {
                e1.printStackTrace();
            }
        }

        return bitmap;
    }

    public static Bitmap decodeResource(final int drawableId) {
        Bitmap defaultBitmap = null;
        // Resource id 0 returns null without touching the resources.
        if (drawableId != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            final InputStream is = App.getInstance().getResources()
                    .openRawResource(drawableId);
            // RGB_565 has no alpha channel, so any transparency in the drawable is lost in the
            // decoded placeholder.
            defaultBitmap = BitmapFactory.decodeStream(is, null, options);
        }

        return defaultBitmap;
    }
    
    public static Bitmap toRoundedCorners(Bitmap bitmap, float roundPx) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);

        paint.setColor(0xff424242);
        paint.setAntiAlias(true);
        // The canvas is first cleared to fully transparent. The opaque rounded rectangle then acts
        // as the mask, so SRC_IN draws the source only inside it and leaves the corners
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same full-size rect is used as source and destination, so the output keeps the
        // source's dimensions with no scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
    
}
