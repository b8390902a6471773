/*
 * Applies a brightness to an activity window by rewriting its layout params. applyBrightness
 * chooses between following the system, passed as -1, and the stored level. When no level is
 * stored, getBrightness falls back to the system setting scaled to 0..1, using 153 of 255 (0.6) if
 * that setting is not found. Example: a stored level of 1.1 is capped to 1 in setBrightness.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Window brightness of the reading screens: "system_bright" (ConfigPrefs) follows the system,
 * otherwise "bright_level" (0.1..1.1 from the seek bars, capped at 1) is applied.
 */
public final class BrightnessHelper {

	/** Sets the window brightness of an activity; a negative value follows the system. */
	public static void setBrightness(Context context, float brightness) {
		// A context that is not an Activity has no window here, so the call does nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
				: Math.min(brightness, 1f);
		((Activity) context).getWindow().setAttributes(lp);
	}

	/** The saved level, or the system brightness when none is saved yet. */
	public static float getBrightness(Context context) {
		float system = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 153) / 255f;
		return context.getSharedPreferences("config.xml", 0).getFloat("bright_level", system);
	}

	public static void applyBrightness(Activity activity) {
		setBrightness(activity, ConfigPrefs.getConfigFlag("system_bright", activity) ? -1f
				: getBrightness(activity));
	}

	private BrightnessHelper() {
	}
}
