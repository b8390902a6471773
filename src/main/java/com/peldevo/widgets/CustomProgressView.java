/*
 * Reveals an icon bitmap as a pie-shaped wedge that grows with progress, over a white background.
 * setProgress turns progress into a sweep angle through angleStep, and onDraw paints the wedge
 * into an offscreen layer, then composites the icon onto it. Only progress survives a
 * configuration change, through SavedState.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.peldevo.pad.R;

public class CustomProgressView extends View {
    private RectF arcBounds;

    private float startAngle;
    private float sweepAngle;
    private float angleStep;

    private int maxProgress;
    private int progress;
    private boolean clockwise = true;
    private Paint paint;
    private boolean useCenter;
    private Bitmap bitmap;

    public CustomProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.progress = 0;
        this.maxProgress = 100;
        // With the default max of 100, each progress unit is 3.6 degrees, so progress 25 sweeps 90
        // degrees.
        this.angleStep = (float) (360.0 / maxProgress);
        this.startAngle = 306f;
        this.sweepAngle = (this.progress * this.angleStep);
        arcBounds = new RectF(0f, 0f, 300f, 300f);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffb4b4b4);
        useCenter = true;

        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int arcAreaWidth = w - (this.getPaddingRight() + this.getPaddingLeft());
        int arcAreaHeight = h - (this.getPaddingTop() + this.getPaddingBottom());
        // The arc rectangle extends 50 px beyond the padded area on every side, so a full sweep
        // covers the whole view.
        arcBounds = new RectF( -50f, -50f, arcAreaWidth+50, arcAreaHeight+50 );

        // The icon is decoded again and scaled to the padded area on every size change, replacing
        // the 300 x 300 copy from the constructor.
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        bitmap = Bitmap.createScaledBitmap(bitmap, arcAreaWidth, arcAreaHeight, true);
    }

    public void setIsClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        // Only the sign of the step changes, so an existing sweep is redrawn in the new direction
        // on the next setProgress.
        this.angleStep =  (clockwise ? 1:-1) * Math.abs(this.angleStep);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // progress is not clamped, so values above maxProgress sweep past 360 degrees.
        this.sweepAngle = (this.progress * this.angleStep);
        postInvalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // The sign is reapplied because a new max would otherwise always produce a clockwise step.
        this.angleStep = (float) (360.0 / this.maxProgress );
        this.angleStep = (this.clockwise ? 1:-1) * Math.abs(this.angleStep);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        // The offscreen layer holds only the arc, so SRC_ATOP keeps icon pixels where the arc
        // exists. Drawn straight onto the canvas, the white background would count as destination
        // and the whole icon would show.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawArc(this.arcBounds, this.startAngle, this.sweepAngle, this.useCenter, this.paint); // Uses Arc Area Bounds

        // Draw the icon only where the arc has been painted
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap,  0,  0, paint);
        // The transfer mode is cleared because the same paint draws the arc on the next frame.
        paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.progress = this.progress;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Going through setProgress recomputes the sweep from the current angleStep and schedules
        // a redraw.
        setProgress(ss.progress);
    }
 
	/**
	 * The parcel order must match: the superclass state first, then the single progress int.
	 */
	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		int progress;
	
		SavedState(Parcelable parcelable) {
		   super(parcelable);
		}

		SavedState(Parcel parcel, byte unused) {
		   this(parcel);
		}
	
		private SavedState(Parcel parcel) {
		   super(parcel);
		   this.progress = parcel.readInt();
		}
	
		@Override
		public void writeToParcel(Parcel parcel, int flags) {
		   super.writeToParcel(parcel, flags);
		   parcel.writeInt(this.progress);
		}

		static final class SavedStateCreator implements Parcelable.Creator {
			@Override
			public final Object createFromParcel(Parcel parcel) {
			   // The extra byte argument only lets the creator reach the private parcel
			   // constructor.
			   return new SavedState(parcel, (byte)0);
			}

			@Override
			public final Object[] newArray(int size) {
			   return new SavedState[size];
			}
		}
	}
}
