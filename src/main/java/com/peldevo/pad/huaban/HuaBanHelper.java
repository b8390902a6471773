/*
 * Static entry points for the HuaBan sharing flow. Two methods open the login screen, one carrying
 * share text and an image path and one waiting for a result, and another opens the share screen
 * with the same two extras. The rest keep the login token in app config prefs. Whether the user is
 * logged in is only whether a stored access id exists, so saveAccessId and clearAccessId decide
 * what isLoggedIn reports.
 */
package com.peldevo.pad.huaban;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldevo.pad.base.App;
import com.peldevo.pad.util.ConfigPrefs;

public final class HuaBanHelper {

    public static void startLoginWithShare(String shareContent, String imagePath, Context context) {
        Intent intent = new Intent(context, HuaBanLoginActivity.class);
        // The keys "ShareText" and "ShareImageUrl" match those used by startShareActivity, so both
        // screens read one set of extras.
        intent.putExtra("ShareText", shareContent);
        intent.putExtra("ShareImageUrl", imagePath);
        context.startActivity(intent);
    }

    public static void startLoginForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, HuaBanLoginActivity.class);
        // The boolean extra marks this launch as started for a result rather than for sharing.
        intent.putExtra("StartForResult", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startShareActivity(String shareContent, String imagePath, Context context) {
        Intent intent = new Intent(context, HuaBanShareActivity.class);
        intent.putExtra("ShareText", shareContent);
        intent.putExtra("ShareImageUrl", imagePath);
        context.startActivity(intent);
    }

    public static boolean isLoggedIn() {
        // Any stored string, even an empty one, counts as logged in; only a missing key, which
        // reads back as the null default, means logged out.
        return getAccessId() != null;
    }

    public static void saveAccessId(String accessId) {
        ConfigPrefs.putConfigString("huaban_access_id", accessId, App.getInstance());
    }

    public static void clearAccessId() {
        // The stored screen name is removed along with the access id.
        ConfigPrefs.removeConfig("huaban_access_id");
        ConfigPrefs.removeConfig("huaban_screen_name");
    }

    public static String getAccessId() {
        return ConfigPrefs.getStringWithDefault("huaban_access_id", null, App.getInstance());
    }

}
