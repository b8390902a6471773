/*
 * Declares one callback carrying a dropped row's start and end positions.
 */
package com.peldevo.widgets;

/**
 * Told by TouchListView when a dragged row is dropped at a new position.
 */
public interface DropListener {
	void drop(int from, int to);
}
