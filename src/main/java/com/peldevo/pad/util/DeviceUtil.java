/*
 * Works out the screen size class, pixel dimensions, status bar height and device identifiers.
 * saveScreenMetrics measures once from an Activity window and stores the sizes in ConfigPrefs,
 * with an _xlarge key suffix on tablets. getPhysicalWidth, getPhysicalHeight, getStatusBarHeight
 * and getContentDimension later read those keys back, so they return 0 until saveScreenMetrics has
 * run. The screen type, x dpi and device id are cached in static fields after their first lookup,
 * and refreshPadFoneType is the only method that clears the screen type cache. isTablet counts
 * XLARGE screens and devices without a phone radio as tablets.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ScreenSize;

import java.lang.reflect.Field;

public final class DeviceUtil {

    private static DisplayMetrics getDisplayMetrics2() {
        // Uses the application's resources, so the values follow the app's current configuration
        // rather than one activity's.
        return App.getInstance().getResources().getDisplayMetrics();
    }

    public static void saveScreenMetrics(final Activity context) {
        final Window activitywindow = context.getWindow();
        int statusBarHeight = 0, physicalWidth = 0, physicalHeight = 0;
        try {
            // 通过反射读取系统状态栏高度
            final Class<?> c = Class.forName("com.android.internal.R$dimen");
            final Object obj = c.newInstance();
            final Field field = c.getField("status_bar_height");
            final int x = Integer.parseInt(field.get(obj).toString());
            // The resource id is converted to pixels for this activity's density.
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
        final DisplayMetrics dm = getDisplayMetrics2();
        physicalHeight = dm.heightPixels;
        physicalWidth = dm.widthPixels;
        final Rect r = new Rect();
        // The visible display frame is the window area not covered by system decorations, so r.top
        // marks where the status bar ends.
        activitywindow.getDecorView().getWindowVisibleDisplayFrame(r);

        // A frame that starts at 0 on a LARGE or XLARGE screen adds the status bar height to the
        // physical height. Otherwise, a frame that stops short of the reported height, or
        // overshoots it on XLARGE, adds the gap below r.bottom to the status bar height: with a
        // height of 1280 and a frame from 50 to 1200, the status bar height grows by 80.
        if (r.top == 0 && getScreenType() != ScreenSize.NORMAL) {
            physicalHeight += statusBarHeight;
        } else if (r.top + r.bottom < physicalHeight
                || (r.top + r.bottom > physicalHeight && getScreenType() == ScreenSize.XLARGE)) {
            statusBarHeight = statusBarHeight
                    + (physicalHeight - r.bottom);
        }

        // When no positive height was measured, tablets use 48 while phones keep the measured
        // value, and that value is then added to the physical height.
        if (statusBarHeight <= 0) {
            if (isTablet() == true) {
                statusBarHeight = 48;
            }
            physicalHeight = physicalHeight + statusBarHeight;
        }

        if (NetworkUtil.isSmartBarDevice()) {
            // Smart bar devices store 96 more than the measured value.
            statusBarHeight += 96;
        }
        ConfigPrefs.setStatusBarHeight(statusBarHeight);
        // Sizes are stored in portrait order, with the larger side always under the height key: a
        // 1280 by 800 landscape reading stores a height of 1280 and a width of 800.
        if (isTablet()) {
            if (physicalHeight > physicalWidth) {
                ConfigPrefs.putConfigIntGlobal(
                        "physicalHeight_xlarge", physicalHeight);
                ConfigPrefs.putConfigIntGlobal(
                        "physicalWidth_xlarge", physicalWidth);
            } else {
                ConfigPrefs.putConfigIntGlobal(
                        "physicalHeight_xlarge", physicalWidth);
                ConfigPrefs.putConfigIntGlobal(
                        "physicalWidth_xlarge", physicalHeight);
            }
        } else {
            if (physicalHeight > physicalWidth) {
                ConfigPrefs.putConfigIntGlobal("physicalHeight",
                        physicalHeight);
                ConfigPrefs.putConfigIntGlobal("physicalWidth",
                        physicalWidth);
            } else {
                ConfigPrefs.putConfigIntGlobal("physicalHeight",
                        physicalWidth);
                ConfigPrefs
                        .putConfigIntGlobal("physicalWidth", physicalHeight);
            }
        }
    }

    /**
     * -1 marks the value as not yet read; after the first read, getXdpi keeps returning the cached
     * value.
     */
    private static float xDpiCache = -1.0F;

    public static float getXdpi() {
        if (xDpiCache == -1.0F) xDpiCache = getDisplayMetrics2().xdpi;
        return xDpiCache;
    }

    public static int getStatusBarHeight(final Context ctx) {
        // Returns 0 until setStatusBarHeight has stored a value for this device class.
        return isTablet() ? ConfigPrefs.getConfigInt(
                "statusBarHeight_xlarge", 0, ctx)
                : ConfigPrefs.getConfigInt("statusBarHeight", 0, ctx);
    }

    /**
     * null until the first getScreenType call, and reset only by refreshPadFoneType.
     */
    private static ScreenSize screenType = null;

    public static ScreenSize getScreenType() {
        if (screenType != null) return screenType;

        final App context = App.getInstance();
        // The size bits of screenLayout decide the type: XLARGE and LARGE map to themselves, and
        // every other size, including SMALL and undefined, maps to NORMAL.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            screenType = ScreenSize.XLARGE;
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            screenType = ScreenSize.LARGE;
        } else {
            screenType = ScreenSize.NORMAL;
        }
        return screenType;
    }

    public static int getPaddingUnit() {
        // 2 on XLARGE screens, 5 on all others.
        return getScreenType() == ScreenSize.XLARGE ? 2 : 5;
    }

    /**
	 * 得到物理分辨率的长或宽
	 * @param dimensionType 长宽[width,Height]
	 */
    public static int getPhysicalDimension(final Context context, final int dimensionType) {
        int dimension = 0;
        // 1 gives the stored width, 2 the stored height, and any other value 0.
        if (dimensionType == 1) {
            dimension = getPhysicalWidth(context);
        } else if (dimensionType == 2) {
            dimension = getPhysicalHeight(context);
        }
        return dimension;
    }

    /**
	 * 得到可绘的分辨率的长或宽（物理分辨率去除掉状态栏）
	 * @param dimensionType 长宽[width,Height]
	 */
    public static int getContentDimension(final Context context, final int dimensionType) {
        int dimension = 0;
        // The code maps 1 to the stored height less the status bar and 2 to the stored width less
        // the status bar, and any other value to 0. With 1280 by 800 stored and a 50 px bar,
        // getHeightForOrientation returns 1230 in portrait and 750 in landscape.
        if (dimensionType == 1) {
            dimension = getPhysicalHeight(context) - getStatusBarHeight(context);
        } else if (dimensionType == 2) {
            dimension = getPhysicalWidth(context) - getStatusBarHeight(context);
        }
        return dimension;
    }

    public static int getPhysicalWidth(final Context ctx) {
        return isTablet() ? ConfigPrefs.getConfigInt(
                "physicalWidth_xlarge", 0, ctx) : ConfigPrefs
                .getConfigInt("physicalWidth", 0, ctx);
    }

    public static int getPhysicalHeight(final Context ctx) {
        return isTablet() ? ConfigPrefs.getConfigInt(
                "physicalHeight_xlarge", 0, ctx) : ConfigPrefs
                .getConfigInt("physicalHeight", 0, ctx);
    }

    public static float getScreenWidth() {
        return getDisplayMetrics2().widthPixels;
    }

    public static float getDensity() {
        return getDisplayMetrics2().density;
    }

    private static String deviceId = null;

    public static String getDeviceId2() {
        // The telephony device id is tried first and ANDROID_ID when it is empty. A non-null
        // result is cached for the process, while a null result is looked up again on the next
        // call.
        if (deviceId != null) return deviceId;

        final Context context = App.getInstance();
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.System.getString(context.getContentResolver(), Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static String getAndroidId() {
        final Context context = App.getInstance();
        return Settings.System.getString(context.getContentResolver(), Secure.ANDROID_ID);
    }

    public static String getImei() {
        final Context context = App.getInstance();
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getSubscriberId2() {
        final Context context = App.getInstance();
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever TelephonyManager reports, which can be null when no subscriber id is
        // available.
        return tm.getSubscriberId();
    }

    // 检测到Padfone切换到pad或phone后，重新初始化Dimensions等
    public static boolean refreshPadFoneType(final Activity activity) {
        // Only runs when Build.MODEL contains the model string checked here; on other devices the
        // method returns false without touching the cache.
        final boolean isPadFone = Build.MODEL != null && Build.MODEL.contains("PadFone") ? true : false;
        if (isPadFone) {
            final ScreenSize origScreenType = screenType;
            // Clearing the cache makes getScreenType read the configuration again, while the old
            // value is kept for the comparison.
            screenType = null;
            screenType = getScreenType();
            // The stored device type defaults to an empty string, so the first check on a matching
            // device always counts as a change. On any change the screen dimensions are
            // re-initialised, the XLARGE or NORMAL name is stored and true is returned.
            final String deviceType = ConfigPrefs.getStringWithDefault(
                    "current_device_type", "", activity);
            String newDeviceType = ScreenSize.XLARGE.name();
            if (!isTablet()) {
                newDeviceType = ScreenSize.NORMAL.name();
            }
            //判断pad和手机状态有没变化
            if (!screenType.equals(origScreenType)
                    || !deviceType.equals(newDeviceType)) {
                //保存当前拔后的screenDimension
                ScreenLayoutHelper.initScreenDimensions(activity);
                if (isTablet()) {
                    ConfigPrefs.putConfigString(
                            "current_device_type", ScreenSize.XLARGE
                                    .name(), activity);
                } else {
                    ConfigPrefs.putConfigString(
                            "current_device_type", ScreenSize.NORMAL
                                    .name(), activity);
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isTablet() {
        final Context context = App.getInstance();
        final TelephonyManager phoneManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A LARGE screen with a phone radio counts as a phone, while a device without a radio
        // counts as a tablet at any size; the TelephonyManager is fetched again on every call.
        final boolean isTable = getScreenType() == ScreenSize.XLARGE || phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? true : false;
        return isTable;
    }

    public static boolean isNormalScreen() {
        return getScreenType() == ScreenSize.NORMAL;
    }

    /** Screen width in the given orientation: the shorter side in portrait, the longer in landscape. */
    public static int getWidthForOrientation(final Context context, final int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? getPhysicalHeight(context)
                : getPhysicalWidth(context);
    }

    /** Screen height in the given orientation, less the status bar. */
    public static int getHeightForOrientation(final Context context, final int orientation) {
        return getContentDimension(context, orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
    }

    /** Sent to the server as devicetype: 2 for tablets, 1 for phones. */
    public static int getDeviceType() {
        return isTablet() ? 2 : 1;
    }

    public static String getDeviceInfo() {
        // Joins manufacturer, model and OS release with dashes.
        return Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE;
    }

    /** The size class of the current screen layout (Configuration.SCREENLAYOUT_SIZE_*). */
    public static int getLayoutType() {
        // Returns the raw masked size value from the current configuration; unlike getScreenType,
        // it is not cached.
        return App.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /** Section items are laid out in pages (PageLayoutManager) on tablets. */
    public static boolean isPagedMode() {
        return isTablet();
    }

    /** The detail page shows the article in the inflated web view layout on tablets. */
    public static boolean useInlineLayout() {
        return isTablet();
    }

    /** Read mode 2 ("文字模式") shows no images. */
    public static boolean isNoImageMode() {
        return ConfigPrefs.getReadMode(App.getInstance()) == 2;
    }

    public static boolean isQqInstalled() {
        try {
            // getPackageInfo throws when the fixed package name is not installed, and that
            // exception is turned into false.
            App.getInstance().getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    public static boolean isLowEndDevice() {
        // ActivityManager.isLowRamDevice exists from API level 19.
        return ((android.app.ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .isLowRamDevice();
    }
}
