/*
 * Lets a caller replace LoginTask's default finish behaviour after a successful login.
 */
package com.peldevo.pad.task;

public abstract interface LoginCallback
{
  public abstract void onLoginSuccess();
}
