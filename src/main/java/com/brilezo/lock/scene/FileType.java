/*
 * Kinds of file named in a LoadCallback load result.
 */
package com.brilezo.lock.scene;

public enum FileType
{
  scriptefile,
  
  spritefile,
  
  imagefile,
  
  musicfile;
}
