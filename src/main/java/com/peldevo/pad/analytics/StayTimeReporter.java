/*
 * Posts a JSON array of behavior records to the stay-time endpoint together with device model, OS
 * version and network kind, and reports whether the server accepted it.
 */
package com.peldevo.pad.analytics;

import android.os.Build;

import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.Base64Util;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final public class StayTimeReporter {

	/**
	 * Returns true only when the response parses and its "result" is true; a BaseException from
	 * the HTTP call or a JSON error gives false.
	 */
	public static boolean reportStayTime(String collectedDataJson) {
		boolean result = false;
		Map<String, String> params = new HashMap<String, String>();
		String deviceModel = new StringBuilder().append(Build.MANUFACTURER).append("-").append(Build.MODEL).toString();
		params.put("devicemodel", deviceModel);
		String version = android.os.Build.VERSION.RELEASE;
		params.put("sysversion", version);
		// The JSON is Base64-encoded from its bytes in the platform default charset.
		String list = new String(Base64Util.encode(collectedDataJson.getBytes()));
		params.put("behaviorlist", list);
		// Network code: 1 for Wi-Fi, 2 for mobile, 0 when neither reports connected.
		int network = 0;
		if (NetworkUtil.isWifiConnected()) {
			network = 1;
		} else if (NetworkUtil.isMobileConnected()) {
			network = 2;
		}
		params.put("network", new StringBuilder().append(network).toString());
		try {
			String responseString = HttpUtil.httpPostWithRetry(
					"http://api.newsreader.example/i/user/staytime.json?key=YOUR_API_KEY", params);
			JSONObject jObj = new JSONObject(responseString);
			if (jObj.getBoolean("result")) {
				result = true;
			}
		} catch (BaseException ignore) {
		} catch (JSONException ignore) {
		}
		return result;
	}
}
