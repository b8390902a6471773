/*
 * ImageView that plays a GIF decoded into a Movie. It draws the frame for the current time,
 * centred, on top of the normal image, and keeps redrawing while not paused.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XGGIFView extends ImageView {
	private Movie movie = null;
	private long startTime = 0L;
	private boolean paused = false;

	public XGGIFView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XGGIFView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImage(final byte[] bytes) {
		this.movie = Movie.decodeByteArray(bytes, 0, bytes.length);
		this.invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (this.movie == null) {
			return;
		}
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		final long now = SystemClock.uptimeMillis();
		// The first draw fixes the time origin, and setGifImage does not reset it.
		if (this.startTime == 0L) {
			this.startTime = now;
		}
		int duration = this.movie.duration();
		// A zero duration would make the modulo below divide by zero, so 1000 ms is used instead.
		if (duration == 0) {
			duration = 1000;
		}
		// Example: origin 5000, now 7300 and duration 1000 give frame time 300.
		final int relTime = (int) ((now - this.startTime) % duration);
		this.movie.setTime(relTime);
		// Centring example: a 300 px wide movie in a 400 px wide view starts at x 50.
		this.movie.draw(canvas, (this.getWidth() - this.movie.width()) / 2, (this.getHeight() - this.movie.height()) / 2);
		if (!this.paused) {
			this.invalidate();
		}
	}
}
