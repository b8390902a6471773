/*
 * Turns a Unix-seconds timestamp into a short Chinese display string: relative when it is less
 * than a day old, a date and time otherwise, with the year only outside the current one.
 */
package com.peldevo.pad.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats times given in Unix seconds for display: recent times relative to now, older ones as dates.
 */
public final class TimeFormatter {

	public static String formatTime(long seconds) {
		long millis = seconds * 1000L;
		// Example: a time 7200 s ago passes the minute band and gives 7200/3600 = "2小时前"; a future
		// time gives a negative delta and so "刚刚".
		long delta = (System.currentTimeMillis() - millis) / 1000L;
		if (delta < 60) {
			return "刚刚";
		} else if (delta < 3600) {
			return delta / 60 + "分钟前";
		} else if (delta < 86400) {
			return delta / 3600 + "小时前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		String pattern = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
				? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	private TimeFormatter() {
	}
}
