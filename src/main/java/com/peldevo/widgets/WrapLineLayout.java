package com.peldevo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flows children left to right and wraps to a new row when the next child would exceed the width.
 * Each row is centred horizontally.
 */
public class WrapLineLayout extends ViewGroup {
	public WrapLineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WrapLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapLineLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// First measure each child
		for (int i = 0; i < getChildCount(); i++) {
			// Passing UNSPECIFIED as the whole spec lets each child report its natural size.
			getChildAt(i).measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
		}

		// This layout's own size comes from the default measure, not from the rows.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = getChildCount();
		int lineStart = 0; // first child of the current row
		int row = 0;// which row lay you view relative to parent
		int lengthY = 0; // how long you view stretch down the screen
		int width = r - l;
		int lengthX = 0; // how long you view stretch across the screen
		for (int i = 0; i < count; i++) {

			View child = this.getChildAt(i);
			int childw = child.getMeasuredWidth();
			int childh = child.getMeasuredHeight();
			lengthX += childw;

			// if it can't drawing on a same line , lay out the row and skip to next line
			if (lengthX > width) {
				// left margin
				int zeroLeft = (width - (lengthX - childw)) / 2;

				for (; lineStart < i; lineStart++) {
					View childTemp = this.getChildAt(lineStart);
					int childwTemp = childTemp.getMeasuredWidth();
					int childhTemp = childTemp.getMeasuredHeight();
					childTemp.layout(zeroLeft, lengthY, zeroLeft + childwTemp,
							lengthY + childhTemp);
					zeroLeft += childwTemp;
				}

				row++;
				// The row top is the row number times the height of the child that wrapped, so
				// rows line up only when children share one height. With 40 px children, the third
				// row starts at 80.
				lengthY = row * childh;
				lineStart = i;
				lengthX = childw;
			}
		}

		// Layout last line of View
		if (lineStart < count) {
			// The last row is centred the same way as the full rows.
			int zeroLeft = (width - lengthX) / 2;
			for (; lineStart < count; lineStart++) {
				View childTemp = this.getChildAt(lineStart);
				int childwTemp = childTemp.getMeasuredWidth();
				int childhTemp = childTemp.getMeasuredHeight();
				childTemp.layout(zeroLeft, lengthY, zeroLeft + childwTemp,
						lengthY + childhTemp);
				zeroLeft += childwTemp;
			}
		}
	}
}
