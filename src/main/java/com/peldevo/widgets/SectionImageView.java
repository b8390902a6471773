/*
 * An ImageView that scales its drawable to the view's width and shifts it up by a
 * dimension-resource offset. It falls back to center-crop when the scaled image is too short to
 * cover the height plus that offset.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peldevo.pad.R;

public class SectionImageView extends ImageView{
	private int translateOffset=0;
	
	public SectionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Picks one of two dimension resources. The value only takes effect at the next setFrame.
	 */
	public void setLastItemTrasnslate(boolean isLastItem){
		if(isLastItem){
			translateOffset = getResources().getDimensionPixelSize(R.dimen.image_last_translate);
		}
		else{
			translateOffset = getResources().getDimensionPixelSize(R.dimen.image_translate);
		}
	}
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {		
		if (getDrawable() != null) {
			Matrix matrix = getImageMatrix();
			// Matches the widths: a 600 px view with a 300 px wide image gives 2.0.
			float scaleFactor = (float)getMeasuredWidth() / (float)getDrawable().getIntrinsicWidth();
			// The scaled height must reach the view height plus the offset, so shifting up leaves
			// no empty band at the bottom.
			if(getDrawable().getIntrinsicHeight() * scaleFactor >= getMeasuredHeight() + translateOffset){
				setScaleType(ScaleType.MATRIX);
				matrix.setScale(scaleFactor, scaleFactor);
				matrix.postTranslate(0, -translateOffset);
				setImageMatrix(matrix);
			}
			else{
				setScaleType(ScaleType.CENTER_CROP);
			}
		}
		return super.setFrame(l, t, r, b);
	};
}
