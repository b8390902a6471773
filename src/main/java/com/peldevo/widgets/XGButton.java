/*
 * Button that switches to the App's default typeface when the font mode preference is 1 and such a
 * typeface exists.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.peldevo.pad.base.App;
import com.peldevo.pad.util.ConfigPrefs;

public class XGButton extends Button {
	public XGButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// The edit-mode check keeps preferences and App out of layout-editor previews.
		if (!isInEditMode() && ConfigPrefs.getFontMode(context) == 1) {
			final Typeface defaultFontface = App.getInstance().getDefaultFontface();
			if (defaultFontface != null) {
				this.setTypeface(defaultFontface);
			}
		}
	}
}
