/*
 * Receives a load result: file kind, name, LoadError and loaded LockElement.
 */
package com.brilezo.lock.scene;

import com.brilezo.lock.object.element.LockElement;

public abstract interface LoadCallback
{
  public abstract void onLoadResult(FileType fileType, String fileName, LoadError error, LockElement element);
}
