/*
 * Holds the context and NotificationManager used by FileDownloader; cancelNotification clears ID
 * 1, the ID its progress notifications use.
 */
package com.peldevo.update;

import android.app.NotificationManager;
import android.content.Context;

public final class UpdateNotifier {
	Context context;
	NotificationManager notificationManager;

	public UpdateNotifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public final void cancelNotification() {
		notificationManager.cancel(1);
	}
}
