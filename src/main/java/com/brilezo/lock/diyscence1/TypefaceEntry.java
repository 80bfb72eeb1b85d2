/*
 * Empty marker type for values stored in the loader's per-key entry map.
 */
package com.brilezo.lock.diyscence1;

public interface TypefaceEntry {
}
