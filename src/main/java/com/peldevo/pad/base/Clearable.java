/*
 * Callback contract with a single clear method.
 */
package com.peldevo.pad.base;

public interface Clearable {
	void clear();
}
