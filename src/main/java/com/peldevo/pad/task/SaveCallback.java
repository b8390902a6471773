package com.peldevo.pad.task;

/**
 * Receives true when the refresh completed or older items were added.
 */
public abstract interface SaveCallback
{
  public abstract void onSaveResult(boolean success);
}
