/*
 * Records how far an ArticleWebView is scrolled, as a 0 to 1 fraction stored on its item, when
 * message 12 arrives. Other messages go to Handler's default handling.
 */
package com.peldevo.widgets;

import android.os.Handler;
import android.os.Message;

import com.peldevo.pad.model.Item;

import java.lang.ref.WeakReference;

final class ReadingOffsetHandler extends Handler {
	private WeakReference viewRef;

	public ReadingOffsetHandler(ArticleWebView articleWebView) {
		super();
		this.viewRef = new WeakReference(articleWebView);
	}

	@Override
	public final void handleMessage(final Message msg) {
		if (msg.what != 12) {
			super.handleMessage(msg);
		}
		else {
			final ArticleWebView view = (ArticleWebView) this.viewRef.get();
			if (view != null) {
				final int offset = view.getScrollOffset();
				final int range = view.getScrollRange();
				final int extent = view.getScrollExtent();
				// The fraction is the offset over the scrollable distance, clamped to 0 to 1. For
				// example, offset 300 with range 1300 and extent 300 gives 300/1000 = 0.3.
				float readingOffset = Math.max(0f, Math.min(1f, (float) offset / (float) (range - extent)));
				Item item = view.item;
				if (item != null) {
					item.setReadingOffset(readingOffset);
				}
			}
		}
	}
}
