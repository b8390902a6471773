/*
 * Draws a 3-pixel vertical border along the left edge of a LinearLayout, coloured for the current
 * day or night theme. Work is skipped in the layout editor, where ThemeManager is not touched.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.peldevo.pad.R;
import com.peldevo.pad.util.ThemeManager;

public class BorderLinearLayout extends LinearLayout {

    private Paint borderPaint;
    private ThemeManager themeManager;

    public BorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // ViewGroups skip onDraw by default; without this call, the border would never be
            // painted.
            setWillNotDraw(false);
            themeManager = ThemeManager.getInstance();
            borderPaint = new Paint();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In edit mode the paint and theme manager stay null, so this guard is what keeps the
        // preview from failing.
        if (!isInEditMode()) {
            borderPaint.setStrokeWidth(3);
            if (themeManager.isDayMode()) {
                borderPaint.setColor(getResources().getColor(
                        R.drawable.view_border));
            } else {
                borderPaint.setColor(getResources().getColor(
                        R.drawable.night_view_border));
            }
            canvas.drawLine(0, 0, 0, getHeight() - 1, borderPaint);
        }
    }

}
