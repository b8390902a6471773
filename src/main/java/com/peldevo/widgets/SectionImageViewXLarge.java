/*
 * An ImageView that scales its drawable to the view width, anchored at the top-left, when the
 * scaled height covers the view. Otherwise it uses center-crop. The background is cleared whenever
 * a drawable is present.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SectionImageViewXLarge extends ImageView{

	public SectionImageViewXLarge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {		
		if (getDrawable() != null) {
			Matrix matrix = getImageMatrix();
			float heightScale = (float)getMeasuredWidth() / (float)getDrawable().getIntrinsicWidth();
			// Example: a 600 px wide view with a 300x400 image scales by 2.0 to 800 px high, which
			// covers a view of 700 px or less.
			if(getDrawable().getIntrinsicHeight() * heightScale >= getMeasuredHeight()){
				matrix.setScale(heightScale, heightScale,0,0);
				setImageMatrix(matrix);
			}
			else{
				setScaleType(ScaleType.CENTER_CROP);
			}
			setBackgroundDrawable(null);
		}
		return super.setFrame(l, t, r, b);
	};
}
