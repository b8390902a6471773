/*
 * An EditText that draws ten horizontal ruled lines, spaced by the text line height, in a colour
 * chosen by the day or night theme. Theme access and paint creation are skipped in the layout
 * editor.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.peldevo.pad.util.ThemeManager;

public class LineEditText extends EditText {

    private Paint linePaint;
    private ThemeManager themeManager;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            themeManager = ThemeManager.getInstance();
            linePaint = new Paint();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            linePaint.setStyle(Paint.Style.STROKE);
            if (themeManager.isDayMode()) {
                linePaint.setColor(Color.rgb(206, 228, 246));
            } else {
                linePaint.setColor(Color.rgb(100, 100, 100));
            }

            // Always exactly ten lines, whatever the text length or view height. Each line sits at
            // lineHeight * (i - 0.2) + 1: with a line height of 40, that is 33, 73, 113 and so on.
            for (int i = 1; i <= 10; i++) {
                double y = 0;
                y = getLineHeight() * (i - 0.2);
                y += 1;
                canvas.drawLine(0, (float) y, getWidth() - 1, (float) y,
                        linePaint);
            }

        }
    }

}
