/*
 * Builds a home-screen shortcut for a section in the background and broadcasts the launcher's
 * INSTALL_SHORTCUT action. doInBackground picks a name and sizes the icon by display density. It
 * then layers the background drawable, the section avatar (downloaded into the image cache when
 * needed, otherwise a default logo) and the foreground drawable, and attaches a ShortCutActity
 * launch intent carrying the section id and type. onPostExecute logs an analytics event and shows
 * a success toast, and doInBackground always returns true.
 */
package com.peldevo.pad.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.ShortCutActity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Section;

import java.io.File;

final class ShortcutTask extends AsyncTask<Void, Void, Boolean> {

    private final Section section;

    ShortcutTask(final Section section) {
        this.section = section;
    }

    @Override
    protected final Boolean doInBackground(final Void... params) {
        String sectionName = section.getScreenName();
        // The screen name is used when present, and the title when it is null.
        if (sectionName == null) sectionName = section.getTitle();
        final String AvatarUrl = section.getAvatar();
        // Section id and type value joined by a comma, for example "42,3", so ShortCutActity can
        // rebuild both from one string.
        final String sectionInfo = section.getId() + ","
                + section.getSectionType().value;

        final Intent addIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        // duplicate set to false asks the launcher not to add a second shortcut with the same
        // name.
        addIntent.putExtra("duplicate", false);

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, sectionName);

        // 桌面快捷方式尺寸计算
        int basicSize = 0;
        final float xDpi = DeviceUtil.getDensity();
        // The comparisons on density are exact: 1.0 on a non-NORMAL screen or 1.5 gives 72, 2
        // gives 96, 3 gives 144, and anything else, such as 1.0 on a normal screen or 1.33, gives
        // 48.
        if (DeviceUtil.getScreenType() != ScreenSize.NORMAL && xDpi == 1) {
            basicSize = 72;
        } else if (xDpi == 1.5) {
            basicSize = 72;
        } else if (xDpi == 2) {
            basicSize = 96;
        } else if (xDpi == 3) {
            basicSize = 144;
        } else {
            basicSize = 48;
        }

        // 尝试下载图片
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(AvatarUrl)) {
            final File imageFile = ImageCache.getInstance().getCacheFile(
                    AvatarUrl + "shortcut");
            boolean fileExists = imageFile.exists();
            if (!fileExists) {
                // A download happens only when the file is absent; an existing empty file decodes
                // to null and falls through to the default icon.
                fileExists = HttpUtil.downloadToFile(AvatarUrl, imageFile);
            }
            if (fileExists) {
                final Bitmap avatarBitmap = BitmapFactory.decodeFile(imageFile
                        .getPath());
                if (avatarBitmap != null) {

                final Bitmap bgAddBitmap = ((BitmapDrawable) App.getInstance()
                        .getResources().getDrawable(R.drawable.bg_shortcut))
                        .getBitmap();
                final Bitmap fgAddBitmap = ((BitmapDrawable) App.getInstance()
                        .getResources().getDrawable(R.drawable.fg_shortcut))
                        .getBitmap();

                bitmap = Bitmap.createBitmap(basicSize, basicSize,
                        Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                final Bitmap bgbitmap = Bitmap.createScaledBitmap(bgAddBitmap, basicSize,
                        basicSize, true);
                // The avatar is scaled to 5/6 of the icon size and drawn at (size/12, size/16), so
                // a 96 px icon gets an 80 px avatar at (8, 6) between the background and
                // foreground layers.
                final Bitmap temp = Bitmap.createScaledBitmap(avatarBitmap, basicSize * 5/6,
                        basicSize * 5/6, true);
                final Bitmap fgbitmap = Bitmap.createScaledBitmap(
                        fgAddBitmap, basicSize, basicSize, true);
                canvas.drawBitmap(bgbitmap, 0, 0, null);
                canvas.drawBitmap(temp, basicSize / 12, basicSize / 16, null);
                canvas.drawBitmap(fgbitmap, 0, 0, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                }
            }
        }

        // Reached when there is no avatar URL, the download fails or the image does not decode:
        // the default logo is scaled to size minus 6 and drawn with a 3 px margin, so a 72 px icon
        // gets a 66 px logo at (3, 3).
        if (bitmap == null) {
            final Bitmap bgAddBitmap = ((BitmapDrawable) App.getInstance()
                    .getResources().getDrawable(R.drawable.bg_shortcut))
                    .getBitmap();
            final Bitmap fgAddBitmap = ((BitmapDrawable) App.getInstance()
                    .getResources().getDrawable(R.drawable.fg_shortcut))
                    .getBitmap();
            final Bitmap Logo = ((BitmapDrawable) App.getInstance()
                    .getResources().getDrawable(R.drawable.default_shortcut))
                    .getBitmap();

            bitmap = Bitmap.createBitmap(basicSize, basicSize,
                    Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            final Bitmap bgbitmap = Bitmap.createScaledBitmap(bgAddBitmap, basicSize,
                    basicSize, true);
            final Bitmap temp = Bitmap.createScaledBitmap(Logo, basicSize-6,
                    basicSize-6, true);
            final Bitmap fgbitmap = Bitmap.createScaledBitmap(
                    fgAddBitmap, basicSize, basicSize, true);
            canvas.drawBitmap(bgbitmap, 0, 0, null);
            canvas.drawBitmap(temp, 3, 3, null);
            canvas.drawBitmap(fgbitmap, 0, 0, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        final Intent shortCutIntent = new Intent(App.getInstance(),
                ShortCutActity.class);
        // The custom action and the two extras are what the shortcut delivers to ShortCutActity
        // when tapped.
        shortCutIntent.setAction("com.peldevo.pad.sectionshortcut");
        shortCutIntent.putExtra("com.peldevo.pad.sectioname", sectionName);
        shortCutIntent.putExtra("com.peldevo.pad.info", sectionInfo);
        // NEW_TASK together with CLEAR_TASK makes a launch from the shortcut start a fresh task,
        // clearing any task the app already has.
        shortCutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);

        App.getInstance().sendBroadcast(addIntent);
        return true;
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
        // Runs on the main thread after the broadcast has been sent; the launcher sends no reply,
        // so the toast appears whether or not a shortcut was actually added.
        FlurryHelper.logEventResourceParam(R.string.event_shortcut_way,
                R.string.event_shortcut, R.string.event_shortcut_add);
        Toast.makeText(App.getInstance(), "添加成功", Toast.LENGTH_SHORT)
                .show();

    }
}
