/*
 * Clickable text span that colours its text and, on click, opens its URL through ActivityNavigator
 * with the "default_brower" config flag.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;

public final class LinkSpan extends ClickableSpan {
	private int    textColor = 0;
	private String url       = null;

	public LinkSpan(final int textColor, final String url) {
		this.textColor = textColor;
		this.url = url;
	}

	/**
	 * Only the colour is set and super is not called, so ClickableSpan's default underline is not
	 * applied.
	 */
	@Override
	public final void updateDrawState(final TextPaint ds) {
		ds.setColor(this.textColor);
	}

	@Override
	public final void onClick(final View widget) {
		final Context context = widget.getContext();
		ActivityNavigator.openLink(url, "", ConfigPrefs.getConfigFlag("default_brower", context), context);
	}
}
