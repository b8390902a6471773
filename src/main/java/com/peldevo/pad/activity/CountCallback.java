/*
 * Receives comment counts from ItemCountTask; the array may be null.
 */
package com.peldevo.pad.activity;

public interface CountCallback
{

    public abstract void onCountsLoaded(int ai[]);
}
