/*
 * Callback interface that reports progress as two int values.
 */
package com.brilezo.lock.resource;

public abstract interface ProgressListener
{
  public abstract void onProgress(int paramInt1, int paramInt2);
}
