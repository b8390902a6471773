package com.peldevo.pad.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.peldevo.pad.R;
import com.peldevo.pad.model.Item;

import java.util.List;

/**
 * Loads a widget's items off the main thread, then shows either the first item or a failure
 * notice.
 */
final class WidgetLoaderThread extends Thread {
	final WidgetProvider provider;
	Context context;
	int widgetId;
	
	public WidgetLoaderThread(WidgetProvider provider, Context context, int widgetId) {
		super();
		
		this.provider = provider;
		this.widgetId = widgetId;
		this.context = context;
	}
	
	@Override
	public void run() {
        String sectionId = WidgetSections.getSectionId(context, widgetId);
		int sectionType = WidgetSections.getSectionType(context, widgetId);
		// An unconfigured widget returns here and keeps the loading notice.
		if (sectionId == null || sectionType == -1) {
			return;
		} else {
			List items = WidgetSections.loadSectionItems(sectionId, sectionType, context);
			if (items == null || items.isEmpty()) {
				Context c = context;
				int appWidgetId = widgetId;
				RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.xgwidget_4_2_notify);
				views.setImageViewResource(R.id.widget_4_2_notifyface, R.drawable.widget_face_sad);
				views.setTextViewText(R.id.widget_4_2_notifytext, "获取数据失败");
				// Tapping the failure notice sends UPDATE to retry the load.
				PendingIntent updatePendingIntent = WidgetProvider.getUpdatePendingIntent(c, appWidgetId);
				views.setOnClickPendingIntent(R.id.widget_layout, updatePendingIntent);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			} else {
				Item item = (Item) items.get(0);
				Context cx = context;
				// The items are stored before the first is drawn, so a "next" tapped as soon as it
				// shows finds them. setItems resets the position to 0, where the first item is drawn,
				// so image callbacks for this item still match.
		    	WidgetStateStore.getInstance(context).setItems(widgetId, items);
				WidgetIntentHelper.refreshWidgetView(cx, widgetId, item, 0);
			}
        }
	}
}
