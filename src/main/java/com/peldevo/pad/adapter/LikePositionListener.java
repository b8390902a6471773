/*
 * Callback that gets the screen position, counted from below the status bar, where a comment like
 * was tapped.
 */
package com.peldevo.pad.adapter;

public interface LikePositionListener {

	public abstract void onLikeOrigin(float x, float y);

}
