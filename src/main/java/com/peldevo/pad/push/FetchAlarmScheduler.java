/*
 * Schedules and cancels a repeating, inexact alarm that starts FetchNewMsgService every 30
 * minutes, first firing 30 minutes after scheduling. Both methods build the service PendingIntent
 * with request code 195, so cancelFetch addresses the alarm that scheduleFetch set.
 */
package com.peldevo.pad.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public final class FetchAlarmScheduler {

	public static void scheduleFetch(Context context) {
		// ELAPSED_REALTIME counts time since boot and does not wake the device, so an alarm that
		// falls due while it sleeps fires at the next wake.
		int alarmType = AlarmManager.ELAPSED_REALTIME;
		long triggerAtTime = SystemClock.elapsedRealtime() + 30 * 60 * 1000; // 30 minute later...
		// 30 * 60 * 1000 = 1,800,000 ms; with setInexactRepeating the system may shift each
		// delivery to batch it with other alarms.
		long intervalMillis = 30 * 60 * 1000L;
		Intent pushIntent = new Intent(context, FetchNewMsgService.class);
		PendingIntent pushPendingIntent = PendingIntent.getService(context, 195, pushIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(alarmType, triggerAtTime, intervalMillis, pushPendingIntent);
	}
	
	public static void cancelFetch(Context context) {
		Intent intent = new Intent(context, FetchNewMsgService.class);
		PendingIntent alarmIntent = PendingIntent.getService(context, 195, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);
	}
	
}
