/*
 * TextView that uses the App's default typeface when the font mode preference is 1 and one is
 * available. Both shorter constructors funnel into the three-argument one with defStyle 0.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peldevo.pad.base.App;
import com.peldevo.pad.util.ConfigPrefs;

public class XGTextView extends TextView {
	public XGTextView(final Context context) {
		this(context, null);
	}

	public XGTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XGTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Skipped in edit mode, so previews never reach preferences or App.
		if (!isInEditMode() && ConfigPrefs.getFontMode(context) == 1) {
			final Typeface defaultFontface = App.getInstance().getDefaultFontface();
			if (defaultFontface != null) {
				this.setTypeface(defaultFontface);
			}
		}
	}
}
