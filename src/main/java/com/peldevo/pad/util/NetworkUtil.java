/*
 * Answers connectivity and installed-software questions through Android system services, mostly
 * through App.getInstance so that no Context is needed. The three connection checks each look only
 * at the active network, and getNetworkType combines the Wi-Fi and mobile checks into one code.
 * The class also switches the boot receiver component on or off, reads the app's version code and
 * hands shortcut creation to a ShortcutTask on the shared thread pool.
 */
package com.peldevo.pad.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldevo.pad.activity.manager.BootReceiver;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Section;

import java.lang.reflect.Method;
import java.util.List;

public final class NetworkUtil {

    /**
     * 判断微博是否安装
     */
    public static boolean hasWeiboService(final Context context) {
        final Intent serviceIntent = new Intent("com.sina.weibo.remotessoservice");
        // True when at least one installed service answers the fixed action.
        return context.getPackageManager().queryIntentServices(serviceIntent, PackageManager.GET_INTENT_FILTERS)
                .size() > 0;
    }

    public static void setBootReceiverEnabled(final Context context, final boolean enabled) {
        // DONT_KILL_APP keeps the process alive while the component state changes, and the setting
        // persists across reboots.
        final int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        final ComponentName name = new ComponentName(context, BootReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(name, newState, PackageManager.DONT_KILL_APP);
    }

    public static synchronized boolean isNetworkConnected() {
        final App context = App.getInstance();

        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives false.
        if (cm != null) {
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                return ni.isConnected();
            }
        }
        return false;
    }

    public static synchronized boolean isWifiConnected() {
        final App context = App.getInstance();

        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            // Ethernet counts as Wi-Fi here, so getNetworkType reports a wired connection as 1.
            if (ni != null
                    && (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_ETHERNET)) {
                return ni.isConnected();
            }
        }
        return false;
    }

    public static boolean isMobileConnected() {
        final App context = App.getInstance();

        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null
                    && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ni.isConnected();
            }
        }
        return false;
    }

    public static int getVersionCode() {
        // Defaults to 1 if the package lookup fails.
        int versionCode = 1;
        try {
            final App context = App.getInstance();

            final PackageInfo info = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (final Exception e) {
        }
        return versionCode;
    }

    public static void addShortcut(final Section section) {

        // TaskExecutor.execute runs the task on AsyncTask.THREAD_POOL_EXECUTOR, so it runs in
        // parallel with other tasks instead of waiting in the serial queue.
        TaskExecutor
                .execute(new ShortcutTask(section), new Void[0]);

    }

    public static boolean isSmartBarDevice() {
        boolean hasInvoked = false;
        try {
            // Calls a static hasSmartBar method on Build through reflection. Where that method
            // does not exist, the call throws, and the device codename decides instead: mx2 gives
            // true, and every other codename, including mx and m9, gives false.
            final Method m = Class.forName("android.os.Build").getMethod(
                    "hasSmartBar");
            hasInvoked = ((java.lang.Boolean) m.invoke(null)).booleanValue();
        } catch (final Exception e) {
            if (android.os.Build.DEVICE.equals("mx2")) {
                hasInvoked = true;
            } else if (android.os.Build.DEVICE.equals("mx")
                    || android.os.Build.DEVICE.equals("m9")) {
                hasInvoked = false;
            }
        }
        return hasInvoked;
    }

    public static boolean hasFlashPlayer(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final List<PackageInfo> packages = pm
                .getInstalledPackages(PackageManager.GET_SERVICES);
        boolean hasFlash = false;
        // Scans all installed packages until the first match, so the cost grows with the number of
        // installed apps.
        for (final PackageInfo pi : packages) {
            if ("com.adobe.flashplayer".equals(pi.packageName)) {
                hasFlash = true;
                break;
            }
        }
        return hasFlash;
    }

    public static int getNetworkType() {
        // 1 for Wi-Fi or Ethernet, 2 for mobile, and 0 when neither is connected; Wi-Fi is checked
        // first.
        int networkType = 0;
        if (NetworkUtil.isWifiConnected()) {
            networkType = 1;
        } else if (NetworkUtil.isMobileConnected()) {
            networkType = 2;
        }
        return networkType;
    }

    /** A device without a phone radio, which can only go online over Wi-Fi. */
    public static boolean isWifiOnly() {
        // Uses the same missing-radio test that DeviceUtil.isTablet applies.
        return ((android.telephony.TelephonyManager) App.getInstance().getSystemService(
                Context.TELEPHONY_SERVICE)).getPhoneType() == android.telephony.TelephonyManager.PHONE_TYPE_NONE;
    }

}
