/*
 * Notified with the horizontal and vertical origins after a scroll.
 */
package com.peldevo.widgets;

public interface ScrollCallback {
	void onScrolled(int horizontalOrigin, int verticalOrigin);
}
