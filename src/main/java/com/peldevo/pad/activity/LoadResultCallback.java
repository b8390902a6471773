/*
 * Receives true when a load added items, false otherwise.
 */
package com.peldevo.pad.activity;

public interface LoadResultCallback {
	void onResult(boolean loadResult);
}
