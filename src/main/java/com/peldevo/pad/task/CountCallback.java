/*
 * Receives the item count that a SectionCountTask reports when it finishes.
 */
package com.peldevo.pad.task;

public abstract interface CountCallback
{
  public abstract void onCountResult(int count);
}
