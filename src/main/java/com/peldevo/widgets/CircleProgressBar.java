/*
 * Draws a ring-shaped progress indicator: a full background ring, a coloured arc from the top for
 * the current fraction, and a centred bold percentage. Sizes are fixed density-scaled values set
 * in the constructor. The color setters take resource ids and resolve them immediately.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.peldevo.pad.util.DeviceUtil;

public class CircleProgressBar extends View {
    private int max               = 100;
    private int progress          = 0;
    private int ringSize;
    private int ringWidth;
    private int textColor;
    private int textSize;
    private int ringColor;
    private int progressColor;
    private final Paint        paint;
    private Resources resources;


    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {


        super(context, attrs, defStyle);
        resources = context.getResources();

        this.paint    = new Paint();
        this.paint.setAntiAlias(true);
        // Sizes are in dp times density: at density 2, the stroke is 26 px and the ring diameter
        // 106 px.
        this.ringWidth = (int) (13 * DeviceUtil.getDensity());
        this.ringSize = (int)(53 * DeviceUtil.getDensity());
        this.ringColor = -526345;
        this.progressColor = -13322360;
        this.textColor = -526345;
        this.textSize = (int)(14 * DeviceUtil.getDensity());

    }

    /**
     * A negative max becomes 0, and progress is lowered to the new max. This does not redraw the
     * view.
     */
    public synchronized void setMax(int max) {
        if(max < 0) {
            max = 0;
        }

        if(this.progress > max) {
            this.progress = max;
        }
        this.max = max;
    }

    public synchronized int getMax() {
        return this.max;
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are dropped silently, so setMax must be raised before setting a
        // larger progress.
        if(progress < 0 || progress > this.max) {
            return;
        }

        this.progress = progress;
        this.invalidate();
    }

    public synchronized int getProgress() {
        return this.progress;
    }

    public void setRingColor(int color){
        this.ringColor = resources.getColor(color);
    }

    public void setProgressColor(int color){
        this.progressColor = resources.getColor(color);
    }

    public void setTextColor(int color){
        this.textColor = resources.getColor(color);
    }
    public void setTextSize(int size){
        this.textSize = size;
    }

    public void setRingWidthDip(int width){
        this.ringSize = width;
    }

    @Override
    protected void onDraw(Canvas canvas){
        int width   = this.getWidth()/2;
        int height   = this.getHeight()/2;


        // The ring is centred in the view, with its diameter taken from ringSize rather than from
        // the view's size.
        final int radius = this.ringSize/2;
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.ringColor);
        this.paint.setStrokeWidth(this.ringWidth);
        canvas.drawCircle(width, height, radius, this.paint);


        //Draws Rect Area
        RectF rectF = new RectF(width-radius, height-radius, width+radius, height+radius);
        this.paint.setColor(this.progressColor);
        // Starting at 270 degrees puts the arc's start at the top; it sweeps clockwise. Integer
        // division truncates: progress 37 of max 100 gives 13320 / 100 = 133 degrees. A max of 0
        // draws no arc.
        canvas.drawArc(rectF, 270, this.max > 0 ? 360 * this.progress / this.max : 0, false, this.paint);


        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.textColor);
        this.paint.setStrokeWidth(0);
        this.paint.setTextSize(this.textSize);
        this.paint.setTypeface(Typeface.DEFAULT_BOLD);
        // This equals progress * 100 / max, truncated: 37 of 100 gives 0.037 * 1000 = 37, shown as
        // "37%".
        int percent = (int)(((double)this.progress/(double)(max*10))*1000);
        String progress =  percent +"%";
        float textWidth = this.paint.measureText(progress);
        // Offsetting the baseline by half the text size roughly centres the text vertically.
        canvas.drawText(progress, width-(textWidth/2), height+(this.textSize/2), this.paint );



        super.onDraw(canvas);

    }






}
