/*
 * Orders files oldest first by last-modified time through boxed Long comparison, for pre-KITKAT
 * releases.
 */
package com.telmerex.lib.log;

import java.io.File;
import java.util.Comparator;

final class LegacyLastModifiedComparator implements Comparator<File>
{
    @Override
    public final int compare(final File file, final File file2) {
        return Long.valueOf(file.lastModified()).compareTo(Long.valueOf(file2.lastModified()));
    }
}
