/*
 * Shows the start-up cover: a cached cover advertisement if one exists for the current
 * orientation, otherwise a configured cover image and text, otherwise a bundled welcome image with
 * a fixed quote. onCreate initialises the bootstrap SDK, seeds a brightness setting on first use,
 * builds the cover and starts a CoverPageLoadTask unless the intent says the user came back to the
 * cover. A leftward fling once the app has finished initialising, or the flip button, opens the
 * home screen through applyOrientation. Orientation changes rebuild the cover, and onDestroy frees
 * the in-memory bitmap of the last cover URL.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.TaskExecutor;

import java.io.File;
import java.io.InputStream;

import thirdparty.sdk.core.Bootstrap;

public class CoverPageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView coverPhoto;
    private TextView coverText;
    private TextView coverTextLand;
    ImageView flipButton;
    GestureDetector gestureDetector;
    /**
     * Cleared whenever the user leaves the cover, by back press or by applyOrientation.
     */
    boolean showCover = true;
    /**
     * URL of the image the cover tried to show, either the advertisement's or the configured
     * "coverpage" one; onDestroy uses it to free the cached bitmap.
     */
    private String coverAdUrl;
    /**
     * Set once a cached advertisement is found; nothing in this class sets it back to false.
     */
    private boolean hasAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bootstrap.init(this);
        // "app_first_use" defaults to true, so on a fresh install "system_bright" is stored as
        // true.
        if (ConfigPrefs.getConfigBooleanOr("app_first_use",
                true, this)) {
            ConfigPrefs.putConfigBoolean("system_bright", true,
                    app);
        }
        setContentView(R.layout.coverpage);
        coverPhoto = (ImageView) findViewById(R.id.cover_photo);
        coverText = (TextView) findViewById(R.id.coverpage_text);
        coverTextLand = (TextView) findViewById(R.id.coverpage_text_land);
        updateCover(getResources().getConfiguration().orientation);
        flipButton = (ImageView) findViewById(R.id.cover_flip);
        flipButton.setOnClickListener(this);
        gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    public final boolean onFling(MotionEvent e1, MotionEvent e2,
                            float velocityX, float velocityY) {
                        // Only a leftward move of more than 20 pixels counts, e.g. from x 300 to x
                        // 250 is 50 and opens home, and only once app initialisation is complete.
                        if (e1 != null && e2 != null
                                && e1.getX() - e2.getX() > 20
                                && app.isInitComplete()) {
                            applyOrientation();
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });
        Intent intent = getIntent();
        // Coming back to the cover skips the load task, so the cover is not reloaded.
        if (!intent.getBooleanExtra("isBackToCover", false)) {
            CoverPageLoadTask coverPageLoadTask = new CoverPageLoadTask(this);
            TaskExecutor.execute(coverPageLoadTask, new String[0]);
        }
    }

    /**
     * Called with the current orientation both from onCreate and after configuration changes, so
     * it re-resolves the cover source every time.
     */
    private void updateCover(int orientation) {
    	String adCoverText = null;
        // The advertisement is used only if its image is already in the file cache; otherwise the
        // URL and the text come from the stored configuration, either of which may be null.
        coverAdUrl = Advertisement.getTargetCoverAds(orientation);
        if (coverAdUrl != null && ImageCache.getInstance().isFileCached(coverAdUrl)) {
            hasAd = true;
        } else {
            coverAdUrl = ConfigPrefs.getStringWithDefault("coverpage", null, this);
            adCoverText = ConfigPrefs.getStringWithDefault("cover_page_content", null, this);
        }
        int screenWidth = DeviceUtil.getWidthForOrientation(this,
                getResources().getConfiguration().orientation);
        int screenHeight = DeviceUtil.getHeightForOrientation(this,
                getResources().getConfiguration().orientation);
        Bitmap adBitmap = null;
        if (coverAdUrl != null && ImageCache.getInstance().isFileCached(coverAdUrl)) {
            adBitmap = ImageCache.getInstance().getScaledBitmap(coverAdUrl, screenWidth, screenHeight);
            if (adBitmap != null) {
                coverPhoto.setImageBitmap(adBitmap);
                // In the advertisement case adCoverText is still null, so both captions are
                // cleared.
                coverText.setText(adCoverText);
                coverTextLand.setText(adCoverText);
            } else {
                // The cached file could not be decoded, so drop it
                ImageCache imageCache = ImageCache.getInstance();
                String tmpCoverAdUrl = coverAdUrl;
                // Cached images are stored under the image directory with the MD5 hex of their URL
                // as the file name.
                File file = new File(AppStorage.getImage2Dir(imageCache.app) + ContentUtils.md5Hex(tmpCoverAdUrl));
                file.delete();
            }
        }
        ImageView imageView;
        // Fallback when no cover bitmap could be decoded: it reads the bundled image's size first,
        // then decodes it subsampled to roughly fit the screen.
        if (adBitmap == null) {
            imageView = coverPhoto;
            InputStream is = App.getInstance().getResources().openRawResource(R.drawable.bg_welcome_page);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            // If the size read fails, adBitmap stays null and the image view is cleared.
            if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
                options.inSampleSize = ImageHelper.calculateInSampleSize(options, screenWidth, screenHeight);
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inJustDecodeBounds = false;
                is = App.getInstance().getResources().openRawResource(R.drawable.bg_welcome_page);
                adBitmap = BitmapFactory.decodeStream(is, null, options);
            }
            imageView.setImageBitmap(adBitmap);
            coverText.setText("心小了，所有的小事就大了；心大了，所有的大事都小了。");
            coverTextLand.setText("心小了，所有的小事就大了；心大了，所有的大事都小了。");
        }
        // With an advertisement both the portrait caption and the title bar are hidden; otherwise
        // only the caption for the current orientation is visible.
        if (hasAd) {
        	coverText.setVisibility(View.GONE);
            findViewById(R.id.cover_title_layout).setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            coverText.setVisibility(View.VISIBLE);
            coverTextLand.setVisibility(View.GONE);
        } else {
            coverText.setVisibility(View.GONE);
            coverTextLand.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean superVal = super.dispatchTouchEvent(ev);
        // Super always sees the event first, but once the gesture detector exists its result is
        // returned instead.
        return gestureDetector != null ? gestureDetector.onTouchEvent(ev)
                : superVal;
    }

    @Override
    public void onBackPressed() {
        showCover = false;
        handleBackPress();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cover_flip:
            applyOrientation();
            break;
        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the cover for the new orientation, then recreates the activity when DeviceUtil
        // reports a device-type change.
        updateCover(getResources().getConfiguration().orientation);
        if (DeviceUtil.refreshPadFoneType(this)) {
            recreateIfSupported();
        }
    }

    /**
     * Synchronized because both the fling gesture and the flip button call it.
     */
    final synchronized void applyOrientation() {
        showCover = false;
        ActivityNavigator.openHome(this);

    }
    
    @Override
    protected void onDestroy() {
        if(coverAdUrl != null) {
            // Frees only the bitmap of the last resolved cover URL.
            ImageCache.getInstance().removeMemoryBitmap(coverAdUrl);
        }
        super.onDestroy();
    }

}
