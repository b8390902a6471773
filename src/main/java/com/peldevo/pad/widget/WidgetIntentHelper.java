/*
 * Draws one item into a widget and wires its buttons. refreshWidgetView builds a click intent for
 * a detail activity chosen by device type and derives an image URL from the item's original image.
 * It uses the image layout when there is a URL and the no-image layout otherwise. A cached bitmap
 * is drawn at once; otherwise a placeholder is shown and WidgetImageLoader finishes the image
 * later. The next and previous buttons get WidgetProvider's control broadcasts, and
 * AppWidgetManager replaces the widget's views with the result.
 */
package com.peldevo.pad.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.activity.MX2WidgetDetailActivity;
import com.peldevo.pad.activity.WidgetDetailActivity;
import com.peldevo.pad.activity.WidgetDetailMobileActivity;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;

public final class WidgetIntentHelper {
	public static void refreshWidgetView(Context context, int appWidgetId, final Item item,
			int position) {
		int id = appWidgetId;
		int layoutId = R.layout.xgwidget_4_2;
		RemoteViews views = null;
		String imgUrl = "";
		Bitmap bitmap = null;

		Context c = context;
		int rw = id;

		Intent intent = new Intent();
		
		// SmartBar devices, then tablets, then all others each get their own detail activity; all
		// of them get the same extras.
		if (NetworkUtil.isSmartBarDevice()) {
			intent.setClass(c, MX2WidgetDetailActivity.class);	
		} else if (DeviceUtil.isTablet()) {
        	intent.setClass(c, WidgetDetailActivity.class);
        } else {
        	intent.setClass(c, WidgetDetailMobileActivity.class);
        }
		
		// The detail activity receives the widget id and the position the caller passed for this
		// item.
		intent.putExtra("from_source", "from_widget");
		intent.putExtra("widgetId", rw);
		intent.putExtra("item_position", position);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The widget id is the request code, so each widget keeps its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras, so item_position follows the item drawn last.
		PendingIntent pending = PendingIntent.getActivity(c, rw, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String src = item.getOriginalImagePath();

		SectionType sectionType = item.getSectionType();
		// A missing or empty image path leaves the URL empty, which selects the no-image layout.
		// QQ section types use a sized variant of the path itself; other types go through an image
		// proxy, with the path URL-encoded and a fixed height.
		if (src != null && !src.equals("")) {
			if (sectionType == SectionType.QQ || sectionType == SectionType.QQ_DEFINED) {
				imgUrl = src + "/460";
			} else {
				imgUrl = "http://proxy.imagehost.example/proxyImg_50.php?u=" + ContentUtils.urlEncode(src) + "&h=300";
			}	
		}

		// have image
		if (imgUrl != null && imgUrl.length() > 0) {
			layoutId = R.layout.xgwidget_4_2;
			views = new RemoteViews(c.getPackageName(), layoutId);

			// Only the cache is checked here. createWidgetBitmap returns null for a miss, which
			// selects the placeholder-and-download branch.
			bitmap = ImageCache.getInstance().getBitmap(imgUrl,
					false);
			bitmap = WidgetImageLoader.createWidgetBitmap(bitmap, context);

			if (bitmap != null) {
				views.setImageViewBitmap(R.id.widget_layout_image, bitmap);
			} else {
				views.setImageViewResource(R.id.widget_layout_image, R.drawable.widget_image_style);
				// The callback keeps this position and these views, so a download that finishes
				// after the user paged elsewhere is dropped by its position check.
				WidgetImageLoader callback = new WidgetImageLoader(c, rw, views, position);
				ImageManager.loadFromNetwork(imgUrl, callback);
			}
			views.setOnClickPendingIntent(R.id.widget_layout_image, pending);
		} else {
			// without image
			layoutId = R.layout.xgwidget_4_2_noimage;
			views = new RemoteViews(c.getPackageName(), layoutId);
		}

		// setup views
		if (item.getItemType() == ItemType.ARTICLE) {
			views.setTextViewText(R.id.widget_layout_title, item.getArticleTitle());
			if (imgUrl == null || imgUrl.length() == 0) {
				views.setTextViewText(R.id.widget_layout_detail, item.getContent());
			}
		} else {
			views.setTextViewText(R.id.widget_layout_title, item.getContent());
		}
		views.setOnClickPendingIntent(R.id.xg_widget_layout, pending);

		String from = item.getCreateTimeDisplay() + " " + item.getAuthorName();
		views.setTextViewText(R.id.widget_layout_from, from);

		// Both paging buttons send control broadcasts for this widget id; the previous action is
		// wired to widget_layout_forward.
		PendingIntent nextPendingIntent = WidgetProvider.getNextPendingIntent(c, rw);
		views.setOnClickPendingIntent(R.id.widget_layout_next, nextPendingIntent);

		PendingIntent prevPendingIntent = WidgetProvider.getPrevPendingIntent(c, rw);
		views.setOnClickPendingIntent(R.id.widget_layout_forward, prevPendingIntent);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
		appWidgetManager.updateAppWidget(rw, views);
	}
}
