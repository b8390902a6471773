/*
 * Receives the widget's system and control broadcasts and decides when to reload or page. Placing
 * or updating a widget, or a media mount, leads to refreshWidget, which shows a loading notice and
 * runs WidgetLoaderThread to fetch the configured section's items. NEXT and PREV broadcasts page
 * through the list held in WidgetStateStore and redraw through WidgetIntentHelper. When no list is
 * held they fall back to a full reload. Control intents carry the widget id as an extra and the
 * action in the data URI's fragment.
 */
package com.peldevo.pad.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.peldevo.pad.R;
import com.peldevo.pad.model.Item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WidgetProvider extends AppWidgetProvider {
	public static final String UPDATE = "update";
	public static final String NEXT = "next";
	public static final String PREV = "prev";
	/**
	 * The action of every control broadcast; the choice of UPDATE, NEXT or PREV travels in the
	 * data URI's fragment, not in the action.
	 */
	public static final String WIDGET_CONTROL = "com.peldevo.pad.widget.WIDGET_CONTROL";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			// Id 0 is skipped; onReceive treats the same value as a missing id.
			if (appWidgetId != 0) { 
				//添加Widget时缓存列表清零
				WidgetStateStore.getInstance(context).setItems(appWidgetId, new ArrayList());
				// While the list is empty, next and previous return null and fall back to a reload
				// until the loader stores real items.
				refreshWidget(context, appWidgetId);
			}
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		//删除挂件时清除一些cache，share信息
		WidgetStateStore store = WidgetStateStore.getInstance(context);
		for (int appWidgetId : appWidgetIds) {
			// clear also removes the widget's section keys from the preferences, so later
			// media-mount scans no longer reload it.
			store.clear(appWidgetId);			
		}
		
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (WIDGET_CONTROL.equals(intent.getAction())) {
			int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			if (id != 0) {
				// buildControlIntent puts the action in the fragment, so NEXT arrives as "next";
				// the checks below ignore case.
				String path = intent.getData().getFragment();
				if (NEXT.equalsIgnoreCase(path)) {
					//从缓存过进行next下一条，已在程序中保存，当前状态为第几页
					WidgetStateStore store = WidgetStateStore.getInstance(context);
					Item item = store.next(id);
					if (item != null) {
						// next has already moved the position, so the index passed on is the new
						// one, which the image callback later compares against.
						WidgetIntentHelper.refreshWidgetView(context, id, item, store.getPosition(id));
					} else {
						// No list is held, for example right after onUpdate stored an empty one or
						// in a new process, so the section is loaded again.
						refreshWidget(context, id);
					}
				} else if (PREV.equalsIgnoreCase(path)) {
					WidgetStateStore store = WidgetStateStore.getInstance(context);
					Item item = store.previous(id);
					if (item != null) {
						WidgetIntentHelper.refreshWidgetView(context, id, item, store.getPosition(id));
					} else {
						refreshWidget(context, id);
					}
				} else if (UPDATE.equalsIgnoreCase(path)) {
					refreshWidget(context, id);
				}
			}
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			Context c = context;
			SharedPreferences settings = c.getSharedPreferences("widgetSave", 0);
			Map<String, ?> keyMap = settings.getAll();
			Set<String> keys = keyMap.keySet();
			HashSet<String> widgetIds = new HashSet<String>();
			// Each configured widget has two keys, so the set removes duplicates: "42_SectionId"
			// and "42_SectionType" both yield "42".
			for (String key : keys) {
				if (key.contains("_SectionId")) {
					widgetIds.add(key.substring(0, key.indexOf("_SectionId")));
				} else if (key.contains("_SectionType")) {
					widgetIds.add(key.substring(0, key.indexOf("_SectionType")));
				}
			}
			
			for (String widgetId : widgetIds) {
				// The prefixes come from keys written as the widget id followed by a suffix, so
				// they parse as ints.
				refreshWidget(context, Integer.parseInt(widgetId));
			}
		}
		
		// The base class routes the standard widget broadcasts to onUpdate and onDeleted.
		super.onReceive(context, intent);
	}

	private void refreshWidget(Context context, int appWidgetId) {
		// Shows a loading notice at once and then loads on a separate thread. That thread draws
		// either the first item or a failure notice whose tap requests UPDATE.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.xgwidget_4_2_notify);
		views.setImageViewResource(R.id.widget_4_2_notifyface, R.drawable.widget_face_smile);
		views.setTextViewText(R.id.widget_4_2_notifytext, "获取数据中");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, views);

		WidgetLoaderThread thread = new WidgetLoaderThread(this, context, appWidgetId);
		thread.start();
	}

	public static PendingIntent getUpdatePendingIntent(Context context, int appWidgetId) {
		return getControlPendingIntent(context, appWidgetId, UPDATE);
	}

	public static PendingIntent getNextPendingIntent(Context context, int appWidgetId) {
		return getControlPendingIntent(context, appWidgetId, NEXT);
	}

	public static PendingIntent getPrevPendingIntent(Context context, int appWidgetId) {
		return getControlPendingIntent(context, appWidgetId, PREV);
	}
	
	private static PendingIntent getControlPendingIntent(Context context, int appWidgetId,
			String nextAction) {
		// Request code 0 is shared by all control intents. The PendingIntents still stay apart per
		// widget and action, because their data URIs differ and so the intents are not equal.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				buildControlIntent(context, appWidgetId, nextAction), PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
	
	public static Intent buildControlIntent(Context context, int appWidgetId, String action) {
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction(WIDGET_CONTROL);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		String uri = "widget://widget/id/#" + action;
		intent.setData(Uri.withAppendedPath(Uri.parse(uri), String.valueOf(appWidgetId)));
		
		return intent;
	}
}
