/*
 * Callback interface with one no-argument method that reports completion.
 */
package com.brilezo.lock.resource;

public abstract interface CompletionListener
{
  public abstract void onCompleted();
}
