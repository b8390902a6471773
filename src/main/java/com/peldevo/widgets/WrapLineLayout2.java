/*
 * ViewGroup that places children left to right at their natural size and starts a new row when the
 * next child would pass the available width. onMeasure counts the wraps and asks for a minimum
 * height of rows times a child height. onLayout repeats the same walk, laying out each finished
 * row when an overflow is found and the last row after the loop. Rows are spaced by the height of
 * the child that caused the wrap, not by each row's tallest child.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WrapLineLayout2 extends ViewGroup {
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			// A spec of 0 is UNSPECIFIED with size 0, so each child reports its own preferred
			// size.
			getChildAt(i).measure(0, 0);
		}
		final int count = getChildCount();
		int totalWidth = 0;
		int maxHeight = 0;
		int hCount = 0;
		// Measuring wraps against the width this view is given, the same width onLayout wraps
		// against.
		int width = MeasureSpec.getSize(widthMeasureSpec);

		for (int index = 0; index < count; index++) {
			final View child = getChildAt(index);
			final int measuredWidth = child.getMeasuredWidth();
			// After the loop this holds the last child's height, which alone sets the row height.
			maxHeight = child.getMeasuredHeight();
			final int right = totalWidth + measuredWidth;
			// Example with width 300 and children 100, 150 and 120 wide: 100, then 250, then 370
			// overflows, so hCount becomes 1 and the third child starts row two at 120.
			if (right > width) {
				hCount++;
				totalWidth = measuredWidth;
			} else {
				totalWidth = right;
			}
		}

		// Set before super.onMeasure so the default measurement uses it as the suggested minimum
		// height.
		setMinimumHeight((hCount + 1) * maxHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		final int count = getChildCount();
		int pre = 0;
		int lineCount = 0;
		int maxHeight = 0;
		int topMargin = 0;
		int totalWidth = 0;
		final int width = (r - l);
		// 布局方式为自顶向下的自左向右布局, 即无法放下一行时, 换到下一行进行布局
		for (int index = 0; index < count; index++) {
			final View child = getChildAt(index);
			final int measuredWidth = child.getMeasuredWidth();
			maxHeight = child.getMeasuredHeight();

			final int right = totalWidth + measuredWidth;
			// The row that ends before this child is placed at topMargin, and the next row starts
			// with this child's width.
			if (right > width) {
				int left = 0;
				for (int start = pre; start < index; start++) {
					final View view = getChildAt(start);
					final int viewWidth = view.getMeasuredWidth();
					final int viewHeight = view.getMeasuredHeight();
					view.layout(left, topMargin, left + viewWidth, topMargin + viewHeight);
					left += viewWidth;
				}
				lineCount++;
				// The next row's top is the row count times the height of the child that
				// overflowed.
				topMargin = lineCount * maxHeight;

				pre = index;
				totalWidth = measuredWidth;
			} else {
				totalWidth = right;
			}
		}

		// Places the final row; with no children, pre equals count and nothing runs.
		if (pre < count) {
			int left = 0;
			for (int start = pre; start < count; start++) {
				final View view = getChildAt(start);
				final int viewWidth = view.getMeasuredWidth();
				final int viewHeight = view.getMeasuredHeight();
				view.layout(left, topMargin, left + viewWidth, topMargin + viewHeight);
				left += viewWidth;
			}
		}
	}

	public WrapLineLayout2(final Context context) {
		super(context);
	}

	public WrapLineLayout2(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapLineLayout2(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
}
