/*
 * Accepts every name when matchAll is set; otherwise it accepts any name containing the text, so
 * density-prefixed variants match too.
 */
package com.brilezo.lock.object.music;

import java.io.File;
import java.io.FilenameFilter;

final class FaceFileFilter implements FilenameFilter {
	final boolean matchAll;
	final String nameWithoutExtension;
	
	FaceFileFilter(boolean matchAll, String nameWithoutExtension) {
		this.matchAll = matchAll;
		this.nameWithoutExtension = nameWithoutExtension;
	}
	
	@Override
	public final boolean accept(File filel, String filename) {
		return matchAll || filename.contains(nameWithoutExtension);
	}
}
