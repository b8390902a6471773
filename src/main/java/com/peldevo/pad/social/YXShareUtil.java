/*
 * Checks whether the Yixin app is installed and builds transaction ids for Yixin share requests.
 */
package com.peldevo.pad.social;

import android.content.Context;

import im.yixin.sdk.api.YXAPIFactory;

public final class YXShareUtil {

	private static final String YX_APP_ID = "YOUR_YIXIN_APP_ID";

	public static boolean isYXAppInstalled(Context context) {
		return YXAPIFactory.createYXAPI(context, YX_APP_ID).isYXAppInstalled();
	}
	
	/**
	 * Works like the WeChat version: the type followed by the current milliseconds, or the
	 * milliseconds alone when type is null.
	 */
	public static String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
}
