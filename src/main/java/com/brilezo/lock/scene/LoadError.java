/*
 * Failure reasons passed to LoadCallback.onLoadResult with a load result.
 */
package com.brilezo.lock.scene;

public enum LoadError
{
  filenotfound,
  
  sdcardisnotready,
  
  unkownerror;
}
