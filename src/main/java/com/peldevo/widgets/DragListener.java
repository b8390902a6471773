/*
 * Declares one callback that reports a dragged row's start and current positions.
 */
package com.peldevo.widgets;

/**
 * Told by TouchListView while a row is dragged over the list.
 */
public interface DragListener {
	void drag(int from, int to);
}
