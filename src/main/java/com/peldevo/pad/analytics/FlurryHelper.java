/*
 * Thin wrappers over the Flurry analytics agent. One call configures and starts a session; the
 * others log named events, optionally with one parameter, resolving names from string resources
 * through the app instance.
 */
package com.peldevo.pad.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.peldevo.pad.base.App;
import com.peldevo.pad.util.ContentUtils;

import java.util.HashMap;
import java.util.Map;

public final class FlurryHelper {
	
	/**
	 * Turns off SDK logging, sends over HTTPS, tags events with the app version, skips location
	 * and captures uncaught exceptions before opening the session.
	 */
	public static void initFlurry(Context context) {
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setUseHttps(true);
		FlurryAgent.setVersionName(ContentUtils.getAppVersion());
		FlurryAgent.setReportLocation(false);
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
	}
	
	public static void logEventResource(int resId) {
		FlurryAgent.logEvent(App.getInstance().getString(resId));
	}
	
	public static void logEventParam(String key, String param, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(param, value);
		FlurryAgent.logEvent(key, params);
	}
	
	/**
	 * All three ids must be string resources; the event carries a single key-value parameter.
	 */
	public static void logEventResourceParam(int keyResId, int paramResId, int valueResId) {
		Context context = App.getInstance();
		String param = context.getString(paramResId);
		String value = context.getString(valueResId);
		Map<String, String> params = new HashMap<String, String>();
		params.put(param, value);
		FlurryAgent.logEvent(App.getInstance().getString(keyResId), params);
	}
}
