/*
 * Lays out text by measuring each character with its own Paint and breaking a line wherever the
 * next character would overflow the display width, so breaks fall inside words. The constructor
 * fixes the paint size, line width and line height; onDraw uses them to place each glyph and then
 * sets the view's height to the lines drawn.
 */
package com.peldevo.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * Draws content one character at a time, wrapping at line width, up to maxHeight.
 */
public class CharWrapTextView extends TextView{
	private Paint textPaint;
	private String content;
	private int maxHeight = 200;
	private float textSize;
	private float lineWidth;
	private float marginLeft;
	private float marginRight;
	private int lineHeight;
	private String attrText;
	public CharWrapTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs must be non-null, so the view has to be inflated from a layout.
		attrText=attrs.getAttributeValue(
			      "http://schemas.android.com/apk/res/android",
			      "text");
		textPaint = new Paint();
		textSize=20f;
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		// The context must be an Activity or the cast throws; the width is the display's width in
		// pixels.
		int width=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		// The margins are still 0 here, so a line is the full display width.
		float surplus=width-marginLeft-marginRight;
		lineWidth=surplus;
		lineHeight = Math.abs(textPaint.getFontMetricsInt().top) +
		Math.abs(textPaint.getFontMetricsInt().bottom) +
		textPaint.getFontMetricsInt().leading;
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Replaces the top/bottom based value with descent minus ascent, rounded up.
		lineHeight=(int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		Log.i("pp",lineHeight+"");
		}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		if(content!=null){
			int lins=0;
			float nowLineWidth=0;
			char[] cha=content.toCharArray();
			for(int i=0;i<cha.length;i++){
				Log.i("pp","hello");
				// Advance width of the single character at i with the 20-pixel paint.
				float chaLe=textPaint.measureText(cha, i, 1);
				// A character that does not fit starts a new line. Drawing stops when less than
				// one line of maxHeight remains.
				if(lineWidth-nowLineWidth<chaLe){
					if((maxHeight-lineHeight*lins)<lineHeight){
						break;
					}
					nowLineWidth = 0;
					lins++;
				}
				// The baseline of line n is at textSize*(n+1).
				canvas.drawText(cha, i, 1, nowLineWidth+marginLeft, textSize*(lins+1), textPaint);
				nowLineWidth += chaLe;
			}
			// The cast binds to textSize before the multiply: with three lines (lins 2),
			// (int)20f*3+5 = 65 pixels.
			setHeight((int)textSize*(lins+1)+5);
		}
	}
	
}
