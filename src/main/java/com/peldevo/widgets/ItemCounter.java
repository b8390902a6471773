/*
 * Declares count(), through which implementers report a single integer.
 */
package com.peldevo.widgets;

public interface ItemCounter {
	int count();
}
