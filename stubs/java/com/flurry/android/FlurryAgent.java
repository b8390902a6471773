// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent). Nothing is sent anywhere: events
// go to the log (tag "FlurryAgent") when event logging is on; sessions and page views when logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static boolean logEnabled = true;
	private static boolean logEvents = true;
	private static String versionName;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void setUseHttps(boolean useHttps) {
	}

	public static void setVersionName(String name) {
		versionName = name;
	}

	public static void setReportLocation(boolean report) {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void onStartSession(Context context, String apiKey) {
		log("session start " + context.getClass().getSimpleName() + " version " + versionName);
	}

	public static void onEndSession(Context context) {
		log("session end " + context.getClass().getSimpleName());
	}

	public static void onPageView() {
		log("page view");
	}

	public static void logEvent(String event) {
		log("event " + event, logEvents);
	}

	public static void logEvent(String event, Map<String, String> params) {
		log("event " + event + " " + params, logEvents);
	}

	private static void log(String message) {
		log(message, logEnabled);
	}

	private static void log(String message, boolean on) {
		if (on) {
			Log.d("FlurryAgent", message);
		}
	}
}
