/*
 * Posts one unbind request for a single account type from a BackgroundTask; the type comes in
 * through the constructor and is the only state.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Unbinds an account type (SectionType value) from the app account on the server, off the UI
 * thread. SectionAuth clears the local tokens itself.
 */
public final class SectionSyncThread extends BackgroundTask {

	private final int sectionType;

	public SectionSyncThread(int sectionType) {
		this.sectionType = sectionType;
	}

	@Override
	public final void doTask() {
		Map<String, String> params = new HashMap<String, String>();
		// Sent as a decimal string. A failure is only logged, so the caller is not told whether
		// the unbind reached the server.
		params.put("sectiontype", sectionType + "");
		try {
			HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/account/unbind.json?key=YOUR_API_KEY", params);
		} catch (BaseException e) {
			LogUtil.error("Unbind Account Error!", e.toString());
		}
	}
}
