/*
 * Per-widget paging state: the items, their count and the current index.
 */
package com.peldevo.pad.widget;

import java.util.List;

final class WidgetState {
	final WidgetStateStore store;
	int position;
	int count;
	List items;

	WidgetState(WidgetStateStore store) {
		this.store = store;
	}
}
