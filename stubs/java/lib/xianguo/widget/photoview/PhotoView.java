package lib.xianguo.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library (zoomable image view), written from this app's calls: the
 * image fits the view; pinch, double tap, zoomIn() and zoomOut() zoom it, a drag pans it, and a single tap goes
 * to the OnViewTapListener. While the image can pan no further, the parent (a pager) may take the drag.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private final Matrix base = new Matrix();
	private final Matrix zoom = new Matrix();
	private final Matrix shown = new Matrix();
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaleGestures;
	private OnViewTapListener tapListener;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		// There is no onFling here, so panning stops when the finger lifts, while the real
		// PhotoView keeps scrolling after a fling.
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onViewTap();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// This jumps straight between scales 1 and 2, while the real PhotoView animates a
				// double tap and steps through its minimum, medium and maximum scales.
				zoomBy(getScale() > 1.01f ? 1 / getScale() : 2, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				RectF r = getDisplayRect();
				boolean atEdge = r == null || (dx < 0 && r.left >= 0) || (dx > 0 && r.right <= getWidth());
				ViewParent parent = getParent();
				if (parent != null && atEdge && !scaleGestures.isInProgress()) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				zoom.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		tapListener = listener;
	}

	/** Zooms in around the centre. */
	public void zoomIn() {
		zoomBy(1.25f, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms out around the centre. */
	public void zoomOut() {
		zoomBy(0.8f, getWidth() / 2f, getHeight() / 2f);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor may set an image before this view's fields exist.
		if (zoom != null) {
			zoom.reset();
			fit();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private float getScale() {
		float[] values = new float[9];
		zoom.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float x, float y) {
		float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
		zoom.postScale(scale / getScale(), scale / getScale(), x, y);
		apply();
	}

	/** Scales the image to fit the view, centred. */
	private void fit() {
		Drawable d = getDrawable();
		base.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		shown.mapRect(r);
		return r;
	}

	/** Keeps the image over the view (centred where smaller) and shows it. */
	private void apply() {
		shown.set(base);
		shown.postConcat(zoom);
		RectF r = getDisplayRect();
		if (r != null) {
			float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
					: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
			float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
					: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
			zoom.postTranslate(dx, dy);
			shown.postTranslate(dx, dy);
		}
		setImageMatrix(shown);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleGestures.onTouchEvent(event);
		gestures.onTouchEvent(event);
		return true;
	}
}
