/*
 * Turns a picture into the widget's image and pushes it to the home screen. refreshWidgetView runs
 * cached pictures through createWidgetBitmap directly. On a cache miss it hands ImageManager an
 * instance of this class holding the widget id, the RemoteViews it built and the item position.
 * When the bitmap arrives, onBitmapLoaded checks that position against WidgetStateStore before
 * drawing.
 */
package com.peldevo.pad.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.RemoteViews;

import com.peldevo.pad.R;
import com.peldevo.image.BitmapCallback;

public final class WidgetImageLoader implements BitmapCallback {
	private Context context;
	private int widgetId;
	private RemoteViews views;
	private int imageViewId;
	private int position;
	
	public WidgetImageLoader(Context context, int widgetId, RemoteViews views, int position) {
		this.context = context;
		this.widgetId = widgetId;
		this.views = views;
		// Always targets the widget's image view. The RemoteViews passed in hold the whole layout,
		// so updating them re-sends its texts and click intents too.
		this.imageViewId = R.id.widget_layout_image;
		this.position = position;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		// only draw when the widget still shows the item this image belongs to
		if (bitmap != null && WidgetStateStore.getInstance(context).getPosition(widgetId) == position) {
			views.setImageViewBitmap(imageViewId, createWidgetBitmap(bitmap, context));
			AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
		}
	}
	
	/**
	 * Fits a bitmap into the widget image size taken from resources. The mask drawable
	 * widget_image_style is drawn first; the picture is then scaled to cover the area and drawn
	 * with SRC_IN, so it shows only where the mask is opaque. Returns null for a null input.
	 */
	public static Bitmap createWidgetBitmap(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}

	    Bitmap widgetBitmap;
	    int widthScreen = bitmap.getWidth();
        int heightScreen = bitmap.getHeight();
		int widgetWidth = context.getResources().getDimensionPixelSize(R.dimen.widget_image_width);
		int widgetHeight = context.getResources().getDimensionPixelSize(R.dimen.widget_image_height);

		widgetBitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(widgetBitmap);
		canvas.drawARGB(0, 0, 0, 0);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF424242);
		Rect rect = new Rect(0, 0, widgetWidth, widgetHeight);
		Bitmap maskB = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_image_style);
		if (maskB != null) {
			canvas.drawBitmap(maskB, rect, rect, paint);
		}
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));			
		// The larger ratio is used so the picture covers both sides. For a 300x150 area and a
		// 400x100 picture, the ratios are 0.75 and 1.5, so the scale is 1.5 and the scaled size
		// 601x151. The offset is (601-300)/2 = 150, giving the source rect (150,0,450,150):
		// centred horizontally and cropped from the top.
		float widthRate = (float) widgetWidth / widthScreen;
		float heightRate = (float) widgetHeight / heightScreen;
		
		float scale = heightRate > widthRate ? heightRate : widthRate;
		// The +1 makes up for truncation to int, so rounding down cannot leave the scaled picture
		// a pixel short of the area.
		widthScreen = (int) (widthScreen * scale) + 1;
		heightScreen = (int) (heightScreen * scale) + 1;
		Bitmap bz = Bitmap.createScaledBitmap(bitmap, widthScreen, heightScreen, true);
		int offset = (widthScreen - widgetWidth) / 2;
		Rect rect1 = new Rect(offset, 0, offset + widgetWidth, widgetHeight);
		if (bz != null) {
			canvas.drawBitmap(bz, rect1, rect, paint);
		}

	    return widgetBitmap;
	}
}
