package lib.xianguo.widget.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the GifView library (animated GIF view), written from this app's calls: plays the
 * GIF given to setGifImage with android.graphics.Movie, fitted into the view; pause() stops it on
 * the frame shown, release() drops it.
 */
public class GifView extends View {
	private Movie movie;
	private long start;
	private int time;
	private boolean playing;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws on software canvases only.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifImage(byte[] data) {
		movie = Movie.decodeByteArray(data, 0, data.length);
		start = 0;
		playing = movie != null;
		requestLayout();
		invalidate();
	}

	/** Stops the animation on the frame shown. */
	public void pause() {
		playing = false;
	}

	/** Stops the animation and drops the GIF. */
	public void release() {
		playing = false;
		movie = null;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = movie == null ? 0 : movie.width();
		int h = movie == null ? 0 : movie.height();
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		if (playing) {
			long now = SystemClock.uptimeMillis();
			if (start == 0) {
				start = now;
			}
			int duration = movie.duration() > 0 ? movie.duration() : 1000;
			time = (int) ((now - start) % duration);
		}
		movie.setTime(time);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min(w / movie.width(), h / movie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (w - movie.width() * scale) / 2, getPaddingTop() + (h - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (playing) {
			postInvalidateOnAnimation();
		}
	}
}
