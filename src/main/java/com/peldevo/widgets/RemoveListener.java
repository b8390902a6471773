/*
 * Declares a one-method callback that receives an int identifying a removed row.
 */
package com.peldevo.widgets;

/**
 * Told by TouchListView when a row is flung or slid out of the list.
 */
public interface RemoveListener {
	void remove(int which);
}
